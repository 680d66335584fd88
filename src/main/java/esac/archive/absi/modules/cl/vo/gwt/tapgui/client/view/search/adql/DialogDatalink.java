/*
 * A dialog, implementing DatalinkPresenter.View, that shows the datalinks found for a job or a
 * table and lets the user fetch them. initView builds a fixed column of rows: the title, the
 * job-or-table name, a column picker with a Show Data button, an optional extra-conditions widget,
 * a scrollable results table, the download controls and a Close button. setSource chooses the job
 * or table wording. setLoadingColumns and the two column setters refill the picker.
 * clearResultsTable and startSearching reset the results, and addDatalink then appends one row per
 * datalink from index 0 upward. Downloads go through a FormPanel that submitDatalinkFormData fills
 * with hidden fields and posts; when the post completes, the server reply is alerted and the
 * dialog hides.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TapColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.DatalinkPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.buttons.CustomButton;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;

import java.util.List;
import java.util.Map;

public class DialogDatalink extends DialogBox implements DatalinkPresenter.View{
	
	/**
	 * Appended after the caller's baseId to build element ids, so baseId "tap-" gives
	 * "tap-DialogDatalink-Button-saveButton".
	 */
	private static final String GWT_BASE_ID = "DialogDatalink-";
	/**
	 * Status texts shown through searchLabel in cell (0,0) of resultsTable.
	 */
	private static final String SEARCHING = "Searching...";
	private static final String NO_RESULTS = "No results found.";
	
	// common
	private static final String BUTTON_WIDTH = "130px";
	private static final String BUTTON_HEIGHT = "30px";
	
	/**
	 * Prefix for the title text chosen in setSource, e.g. appTitle "X" gives "X Job DataLink".
	 */
	private String appTitle;
	/**
	 * Last value given to setSource; "job" selects the job wording, and any other non-null value
	 * selects the table wording.
	 */
	private String source;
	/**
	 * Created at field initialisation because createTitlePanel places it in the layout before
	 * setSource gives it any text.
	 */
	Label titleLabel = new Label();
	private CustomButton saveButton;
	private CustomButton sampButton;
	private CustomButton donwloadDatalinks;
	private CustomButton showData;
	private Button cancelButton;
	
	/**
	 * Must be assigned before initView runs, since the buttons and the title icon read their
	 * images from it.
	 */
	private final Resources resources;
	
	// dialog components
	private ListBox columnList;
	private ListBox retrievalTypeList;
	private ClientListBox downloadFormat;
	
	
	private Label jobIdOrTableNameLabel;
	private Label jobIdOrTableName;
	private Label searchLabel;
	private FlexTable resultsTable;
	
	/**
	 * Row of resultsTable that the next addDatalink call writes; clearResultsTable sets it back to
	 * 0.
	 */
	private int currentResultIndex;
	
	/**
	 * Always created, even when it is not placed in the layout, so isOutputCombined can read it in
	 * every case.
	 */
	private CheckBox cbCombined;
	
	// form used to post the datalink requests, see method:
	//   public void submitDatalinkFormData(String url, Map<String, String> data)
	private FormPanel formPanel;
	
	public DialogDatalink(final String baseId, final String tapContext, final String appTitle, DatalinkExtraConditionsHandler datalinkExtraConditionsHandler) {
		super();
		this.appTitle = appTitle;
		// Set before initView is called, because initView reads the icons from this bundle.
		this.resources = GWT.create(Resources.class);
				
		initView(baseId, tapContext, datalinkExtraConditionsHandler);
	}
	
	private void initView(final String baseId, final String tapContext, DatalinkExtraConditionsHandler datalinkExtraConditionsHandler){
		
		// A glass layer covers the page behind the dialog while it is shown.
		setGlassEnabled(true);
		
		// ----------------
		// initialise
		// ----------------
		jobIdOrTableNameLabel = new Label();
		
		jobIdOrTableName = new Label();
		// The single status label is reused; clearResultsTable changes its text and puts it back
		// at row 0.
		searchLabel = new Label(NO_RESULTS);
		
		jobIdOrTableName.getElement().setId(baseId + GWT_BASE_ID + "Label-jobIdOrTableName");
		
		Label columnIdLabel = new Label("IDs Column:");
		columnList = new ListBox();
		columnList.getElement().setId(baseId + GWT_BASE_ID + "ListBox-jobColumnList");
		columnList.setName("COLUMN");
		columnList.setTitle("Column with desired identifier.");
		retrievalTypeList = new ListBox();

		
		showData = new CustomButton();
		showData.setTitle("Show Data");
		showData.setText("Show Data");
		showData.getElement().setId(baseId + GWT_BASE_ID + "Button-showDataButton");
		showData.setSize("120px", BUTTON_HEIGHT);
		showData.setStyleName("google-button-esa");
		showData.setResource(this.resources.searchIcon());
		
		// ----------------------
		// create widget layout
		// ----------------------
		
		// ..............................
		// create title table/panel
		// .............................
		// add to a table, title bar   
		HorizontalPanel itemTitlePanel = new HorizontalPanel();
		itemTitlePanel.setSpacing(4);
		itemTitlePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		itemTitlePanel.add(jobIdOrTableNameLabel);
		itemTitlePanel.add(jobIdOrTableName);
		
		
		// item panel: the one with the column info and search button
		HorizontalPanel itemPanel = new HorizontalPanel();
		itemPanel.setSpacing(4);
		itemPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		itemPanel.add(columnIdLabel);
		itemPanel.add(columnList);
		itemPanel.add(showData);
		
		VerticalPanel mainWidget = new VerticalPanel();
		
		
		// Create the title widget table/panel
		Widget titlePanel = createTitlePanel();
		titlePanel.getElement().setId(baseId + GWT_BASE_ID + "Widget-titlePanel");

		
		
		// ..............................
		// create buttons panel
		// .............................
		
		// save buttons
		saveButton = new CustomButton();
		saveButton.setTitle("Save All Data");
		saveButton.setText("Save All Data");
		saveButton.getElement().setId(baseId + GWT_BASE_ID + "Button-saveButton");
		saveButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		saveButton.setStyleName("google-button-esa");
		saveButton.setResource(this.resources.saveIcon());
		
		sampButton = new CustomButton();
		sampButton.setTitle("Send to SAMP");
		sampButton.setText("Send to SAMP");
		sampButton.getElement().setId(baseId + GWT_BASE_ID + "Button-sampButton");
		sampButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		sampButton.setStyleName("google-button-esa");
		sampButton.setResource(this.resources.sampIcon());
		
		donwloadDatalinks = new CustomButton();
		donwloadDatalinks.setTitle("Get Datalinks");
		donwloadDatalinks.setText("Get Datalinks");
		donwloadDatalinks.getElement().setId(baseId + GWT_BASE_ID + "Button-datalinksButton");
		donwloadDatalinks.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		donwloadDatalinks.setStyleName("google-button-esa");
		donwloadDatalinks.setResource(this.resources.saveIcon());
		
		
		// bottom button
		cancelButton = new Button("Close");
		cancelButton.getElement().setId(baseId + GWT_BASE_ID + "Button-cancelButton");
		cancelButton.setSize("80px", BUTTON_HEIGHT);
		cancelButton.setStyleName("google-button-esa");
		
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(10);
		buttonsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		buttonsPanel.add(cancelButton);
		
		HorizontalPanel downloadFormatPanel = new HorizontalPanel();
		downloadFormatPanel.getElement().setId(baseId + GWT_BASE_ID + "Download-Format-Panel");
		downloadFormatPanel.setSpacing(10);
		downloadFormatPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		Label downloadFormatLabel = new Label("Download format");
		downloadFormatPanel.add(downloadFormatLabel);
		downloadFormat = TapGuiGraphicUtils.getDownloadFormatsWidget(baseId + GWT_BASE_ID + "ClientListBox-downloadFormat", false, false);
		downloadFormatPanel.add(downloadFormat);
		

		// Shown only when a handler is given and its showCombined() returns true; otherwise it
		// stays detached and unticked.
		cbCombined = new CheckBox();
		if(datalinkExtraConditionsHandler != null){
			if(datalinkExtraConditionsHandler.showCombined()){
				HorizontalPanel hpCombined = new HorizontalPanel();
				hpCombined.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
				hpCombined.add(cbCombined);
				Label lCombined = new Label("Combined");
				hpCombined.add(lCombined);
				downloadFormatPanel.add(hpCombined);
			}
		}
		
		downloadFormatPanel.add(saveButton);
		downloadFormatPanel.add(donwloadDatalinks);
		downloadFormatPanel.add(sampButton);
		
		
		// --------------------
		// -- results table ---
		// --------------------
		resultsTable = new FlexTable();
		
		ScrollPanel spResults = new ScrollPanel();
		spResults.setHeight("200px");
		spResults.add(resultsTable);
		
		DecoratorPanel dpResultsTable = new DecoratorPanel();
		dpResultsTable.add(spResults);
		
		
		// --------------------
		// --- main table -----
		// --------------------
		// ----------------------------------
		// create the main task form widget
		FlexTable table = new FlexTable();
		// Each section gets the next row and spans two columns; the extra-conditions row is
		// optional, so every later section moves down one row when it is present.
		int row = 0;
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		
		// title panel
		table.setWidget(row, 0, titlePanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		
		table.setWidget(row, 0, itemTitlePanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		
		// item panel
		table.setWidget(row, 0, itemPanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		
		// With no handler, neither the extra-conditions row nor the Combined checkbox is added.
		if(datalinkExtraConditionsHandler != null){
			Widget w = datalinkExtraConditionsHandler.getExtraContionsWidget();
			table.setWidget(row, 0, w);
			cellFormatter.setColSpan(row, 0, 2);
			cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
			cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
			row++;
		}
		
		// results
		table.setWidget(row, 0, dpResultsTable);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		
		// download format
		table.setWidget(row, 0, downloadFormatPanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		
		// buttons panel
		table.setWidget(row, 0, buttonsPanel);
		// Unlike the rows above, this one has no column span and is aligned to the top.
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		row++;		
		
		
		// Raises the dialog above page elements with a lower z-index.
		this.getElement().getStyle().setZIndex(100);
		mainWidget.add(table);
		

		// ----------------------------------------
		// add a form used to post the datalink requests
		formPanel = new FormPanel();
		// The form holds only Hidden fields, so making it visible adds no visible content.
		formPanel.setVisible(true);
		// The submit handler does nothing and does not cancel, so every submit goes ahead.
		formPanel.addSubmitHandler(new FormPanel.SubmitHandler() {
			@Override
			public void onSubmit(FormPanel.SubmitEvent event) {
			}
		});
		// Runs once the post returns: the response text is shown in a browser alert and the whole
		// dialog is then hidden.
		formPanel.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				Window.alert(event.getResults());
				hide();
			}
		});
		mainWidget.add(formPanel);
		
		setWidget(mainWidget);
		
		
	}
	
	

	@Override
	public void clearResultsTable(String msg){
		// HTMLTable.clear removes the widgets but keeps the cells, so later addDatalink calls
		// write into the existing rows by index.
		resultsTable.clear();
		searchLabel.setText(msg);
		resultsTable.setWidget(0, 0, searchLabel);
		// The next datalink goes to row 0 and replaces the status label there.
		currentResultIndex = 0;
	}
	
	/**
	 * Create the title used in dialog.
	 * Its composed by a icon and a label. 
	 * @return the title widget
	 */
	private Widget createTitlePanel() {
		// Icon on the right of the first cell and title in the centre of the second, both
		// vertically centred.
		Image icon = new Image(this.resources.logoIcon());
		titleLabel.setStyleName("tapgui-Label-XXL");
		
		FlexTable panel = new FlexTable();
	    panel.setCellPadding(0);
	    panel.setCellSpacing(5);
	    HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		cellFormatter.setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
	    panel.setWidget(0, 0, icon);
	    panel.setWidget(0, 1, titleLabel);
	    return panel;
	}
	
	
	
	
	
	
	
	@Override
	public HasClickHandlers getSaveButton() {
		return saveButton;
	}

	@Override
	public HasClickHandlers getSampButton() {
		return sampButton;
	}

	@Override
	public HasClickHandlers getCancelButton() {
		return cancelButton;
	}

	@Override
	public HasClickHandlers getShowDataButton() {
		return showData;
	}

	@Override
	public HasClickHandlers getDonwloadDatalinksButton() {
		return donwloadDatalinks;
	}

	@Override
	public void setJobId(String jobId) {
		// A null or blank id, such as "  ", shows "Not available" instead.
		if(jobId != null && jobId.trim().length() > 0){
			jobIdOrTableName.setText(jobId);
		}else{
			jobIdOrTableName.setText("Not available");
		}
	}
	
	@Override
	public void setTableName(String tableName) {
		// Same rule as setJobId: a null or blank name shows "Not available".
		if(tableName != null && tableName.trim().length() > 0){
			jobIdOrTableName.setText(tableName);
		}else{
			jobIdOrTableName.setText("Not available");
		}
	}
	
	@Override
	public void setJobTapColumns(List<TapColumn> columns) {
		
		// Replaces the whole list. Each name becomes both the item text and its value, so
		// getColumn returns the column name. The list passed in must not be null.
		columnList.clear();
		for (TapColumn c : columns) {
			columnList.addItem(c.getName());
		}
	}
	
	@Override
	public void enableSaveButtons(boolean enabled) {
		// Only Save and SAMP are toggled; Show Data and Get Datalinks stay as they are.
		saveButton.setEnabled(enabled);
		sampButton.setEnabled(enabled);
	}
	
	@Override
	public void setSelectedColumnIndex(int index) {
		// An index at or past the item count is ignored and the current selection is kept, e.g.
		// index 5 on a 3-item list does nothing.
		if(index < columnList.getItemCount()){
			columnList.setSelectedIndex(index);
		}
	}
	
	@Override
	public String getColumn() {
		// ListBox returns null here when no item is selected.
		return columnList.getSelectedValue();
	}

	
	@Override
	public String getRetrievalType() {
		return retrievalTypeList.getSelectedValue();
	}
	
	@Override
	public String getOutputFormat() {
		return downloadFormat.getSelectedValue();
	}
	
	
	@Override
	public void setSource(String source) {
		this.source = source;
		// Must not be null, since equals is called on it directly.
		if(source.equals("job")){
			titleLabel.setText(appTitle + " Job DataLink");
			this.jobIdOrTableNameLabel.setText("Job ID:");
			jobIdOrTableName.setTitle("Job ID");
		}else{
			titleLabel.setText(appTitle + " Table DataLink");
			this.jobIdOrTableNameLabel.setText("Table:");
			jobIdOrTableName.setTitle("Table name");
		}
	}



	@Override
	public String getSource() {
		return source;
	}



	@Override
	public void setTableTapColumns(List<DbColumn> columns) {
		// Same as setJobTapColumns but fed from table schema columns; it replaces every item.
		columnList.clear();
		for (DbColumn c : columns) {
			columnList.addItem(c.getName());
		}
	}



	@Override
	public void setLoadingColumns(boolean loading) {
		
		// While loading, the list is disabled and holds only the "Loading..." placeholder.
		if(loading){
			columnList.clear();
			columnList.setEnabled(false);
			columnList.addItem("Loading...");
		}else{
			// Clears the placeholder and re-enables the list, so the columns must be added after
			// this call; otherwise they would be wiped here.
			columnList.clear();
			columnList.setEnabled(true);
		}
		
		
	}
	
	@Override
	public void addDatalink(String title, int numResults, final String resourceType, final DatalinkActionsHandler datalinkActionsHandler) {
		Label lTitle = new Label(title);
		lTitle.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		Label lNumItems = new Label("(" + numResults + ")");
		lNumItems.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		
		HorizontalPanel hp = new HorizontalPanel();
		hp.setSpacing(10);
		hp.add(lTitle);
		hp.add(lNumItems);
		
		HorizontalPanel hpButtons = new HorizontalPanel();
		hpButtons.setSpacing(0);
		
		
		Image imgDownloadData = new Image(this.resources.saveProductIcon());
		imgDownloadData.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// resourceType and the handler are captured per row, so each icon acts on its own
				// datalink type.
				datalinkActionsHandler.downloadDatalinkData(resourceType);
			}
		});
		imgDownloadData.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		Image imgDonwloadDatalinks = new Image(this.resources.datalinkIcon());
		imgDonwloadDatalinks.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				datalinkActionsHandler.downloadDatalinks(resourceType);
			}
		});
		imgDonwloadDatalinks.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		
		hpButtons.add(imgDownloadData);
		hpButtons.add(imgDonwloadDatalinks);
		
		
		// Writes columns 0 and 1 of the current row and then advances. The first call after a
		// clear overwrites the status label at row 0.
		resultsTable.setWidget(currentResultIndex, 0, hp);
		resultsTable.setWidget(currentResultIndex, 1, hpButtons);
		currentResultIndex++;
	}

	@Override
	public void startSearching() {
		// Shows "Searching..." at row 0 and resets the row index so new results start at the top.
		clearResultsTable(SEARCHING);
	}
	@Override
	public void setNoResults() {
		// Changes only the label's text; it is seen only while the label still occupies row 0,
		// that is, before any addDatalink since the last clear.
		searchLabel.setText(NO_RESULTS);
	}

	
	
	
	/**
	 * GWT bundles these images at compile time; flipRtl mirrors them in right-to-left locales.
	 */
	public static interface Resources extends ClientBundle {
		
		@ClientBundle.Source("datalink-color-64.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource logoIcon();
		
		@ClientBundle.Source("search-icon.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource searchIcon();
		
		@ClientBundle.Source("samp_white.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource sampIcon();
		
		@ClientBundle.Source("database-download_white.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource saveIcon();
		
		@ClientBundle.Source("database-download.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource saveProductIcon();
		
		@ClientBundle.Source("datalink_20x20.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource datalinkIcon();
		
		
	}

	@Override
	public boolean isOutputCombined() {
		// The checkbox always exists; it reads false when unticked, including when it was never
		// shown.
		return cbCombined.getValue();
	}

	// posts the given parameters to the url as hidden fields of the form
	@Override
	public void submitDatalinkFormData(String url, Map<String, String> datalinkFormParams) {
		
		// Drops the hidden fields of any earlier request before building the new ones.
		formPanel.clear();
		formPanel.reset();
		// Sent as a POST with URL-encoded fields, so a map with keys A and B posts a body of the
		// form A=...&B=....
		formPanel.setMethod(FormPanel.METHOD_POST);
		formPanel.setEncoding(FormPanel.ENCODING_URLENCODED);
		formPanel.setAction(url);
		VerticalPanel panel = new VerticalPanel();
		formPanel.setWidget(panel);
		// Each map entry becomes one hidden input, named by the key and holding the value.
		for(Map.Entry<String, String> e : datalinkFormParams.entrySet()){
			panel.add(new Hidden(e.getKey(), e.getValue()));	
		}
		
		// The reply arrives in the submit-complete handler set up in initView, which alerts it and
		// hides the dialog.
		formPanel.submit();
	}
	
}
