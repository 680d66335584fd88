/*
 * Builds a modal dialog for searching external TAP services by keyword and for choosing result
 * tables. The layout is one FlexTable with a title, a keyword box with a submit button, and the
 * injected GlotsResultsWidget. Under these come "Deselect all" and "Add selected" buttons, an
 * optional external TAP URL row, and a Close button. The class adds no click handlers of its own.
 * It exposes its buttons and text values through the View methods, and it forwards result updates,
 * selection reads and selection clearing to the results widget.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.edit.EditUserTableFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.edit.EditUserTableWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.View;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;

import java.util.List;

/**
 * Acts as the concrete View: whatever holds it attaches behaviour through the HasClickHandlers
 * getters and reads user input through getKeywords and getExtTapUrl.
 */
public class GlotsView extends DialogBox implements View {

	private static final String GWT_BASE_ID = "DialogGlotsSearch-";
	private Button submitButton;
	private Button acceptButton;
	private Button cancelButton;
	private Button extTapButton;
	private Button clearSelectionButton;
	private final Resources resources;
	private ProgressBar progressBar;
	private FlexTable progressBarTable;
	private Label progressBarLabel;
	private EditUserTableWidget editUserTableWidget;
	private List<String> selectedTables;
	private TableData tableData;
	private TextBox keywords = new TextBox();
	/**
	 * Injected from outside so the same results widget instance receives updateResults and answers
	 * getSelectedItems.
	 */
	private GlotsResultsWidget glotsResultsWidget;
	/**
	 * Decides in initView whether the external TAP URL row and its extra separator are added to
	 * the layout at all.
	 */
	private boolean showUrlBox;
	private TextBox extTap;


	/**
	 * resources must be created before initView, because initView reads both of its images.
	 */
	public GlotsView(String baseid, String appTitle, GlotsResultsWidget glotsResultsWidget, boolean showUrlBox) {
		this.resources = GWT.create(Resources.class);
		this.glotsResultsWidget = glotsResultsWidget;
		this.showUrlBox = showUrlBox;

		initView(baseid, appTitle);
	}


	private void initView(String baseId, String appTitle) {
		// The glass panel dims and blocks the page behind the dialog while it is shown.
		setGlassEnabled(true);

		extTap = new TextBox();
		extTap.setWidth("250px");
		// Ids combine baseId, GWT_BASE_ID, widget kind and name; with baseId "x-" this one is
		// "x-DialogGlotsSearch-TextBox-extTapUrl".
		extTap.getElement().setId(baseId + GWT_BASE_ID + "TextBox-"+ "extTapUrl");

		Label extTapLabel = new Label("External TAP URL:");
		// The tooltip gives example TAP endpoints; newlines split it over several lines in
		// browsers that honour them in titles.
		extTapLabel.setTitle("External TAP URL. \nE.g. \nhttp://archives.esac.esa.int/hsa/whsa-tap-server/tap\nhttp://tapvizier.u-strasbg.fr/TAPVizieR/tap/");
		extTapLabel.addStyleName("tapgui-FlexTable-bold");
		// Returned by getExtTapUrlButton; reading the URL is left to the caller through
		// getExtTapUrl.
		extTapButton = TapGuiGraphicUtils.createButton("Add");
		extTapButton.getElement().setId(baseId + GWT_BASE_ID + "Button-"+ "exttap");

		HorizontalPanel hpExtTap = new HorizontalPanel();
		hpExtTap.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpExtTap.setSpacing(7);
		hpExtTap.add(extTapLabel);
		hpExtTap.add(extTap);
		hpExtTap.add(extTapButton);

		keywords = new TextBox();
		keywords.setWidth("250px");
		keywords.getElement().setId(baseId + GWT_BASE_ID + "TextBox-"+ "keywords");

		String desc = "Type table or column name or description";
		keywords.setTitle(desc);
		Label keywordsLabel = new Label("Search keywords");
		keywordsLabel.setTitle(desc);
		keywordsLabel.addStyleName("tapgui-FlexTable-bold");
		// Search has no Enter-key handler here, so a query is only started through whoever listens
		// on getSubmitButton.
		submitButton = TapGuiGraphicUtils.createButton("Submit Query", new Image(resources.searchIcon()));
		submitButton.getElement().setId(baseId + GWT_BASE_ID + "Button-"+ "submit");


		HorizontalPanel keywordsPanel = new HorizontalPanel();
		keywordsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		keywordsPanel.setSpacing(7);
		keywordsPanel.getElement().setId(baseId + GWT_BASE_ID + "KeywordsPanel");
		keywordsPanel.add(keywordsLabel);
		keywordsPanel.add(keywords);
		keywordsPanel.add(submitButton);


		DecoratorPanel glotsResultsDecorator = new DecoratorPanel();
		// The decorator frames the results widget, which already scrolls inside its own fixed
		// 560x300 panel.
		glotsResultsDecorator.setWidget(glotsResultsWidget);
		HorizontalPanel explanationsPanel = new HorizontalPanel();
		explanationsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		explanationsPanel.setSpacing(7);
		explanationsPanel.getElement().setId(baseId + GWT_BASE_ID + "Explanations");

		editUserTableWidget = EditUserTableFactory.getHandler().create(baseId + GWT_BASE_ID);
		editUserTableWidget.setId(baseId + GWT_BASE_ID + "EditUserTableWidget-"+ "editUserTableWidget");

		Widget titlePanel = createTitlePanel (appTitle);
		titlePanel.getElement().setId(baseId + GWT_BASE_ID+ "Widget-"+ "titlePanel");


		// Starts disabled and is switched only by updateResults, so it cannot be pressed before
		// any results exist.
		acceptButton = new Button("Add selected");
		acceptButton.getElement().setId(baseId + GWT_BASE_ID + "Button-"+ "acceptButton");
		acceptButton.setSize("180px", "30px");
		acceptButton.setStyleName("google-button-esa");
		acceptButton.setEnabled(false);

		cancelButton = new Button("Close");
		cancelButton.getElement().setId(baseId + GWT_BASE_ID + "Button-"+ "cancelButton");
		cancelButton.setSize("180px", "30px");
		cancelButton.setStyleName("google-button-esa");

		clearSelectionButton = new Button("Deselect all");
		clearSelectionButton.getElement().setId(baseId + GWT_BASE_ID + "Button-"+ "deselectAllButton");
		clearSelectionButton.setSize("180px", "30px");
		clearSelectionButton.setStyleName("google-button-esa");
		// Follows the same enablement rule as acceptButton in updateResults.
		clearSelectionButton.setEnabled(false);


		progressBarLabel = new Label("");
		progressBarLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-"+ "progressBarLabel");
		// The progress bar sits in its own two-cell table, with the label on the left and the bar
		// on the right, which is created hidden.
		progressBar = ProgressBarFactory.getProgressBarCreator().createProgressBar(180, 15);
		progressBarTable = getProgressBarTable();
		progressBarTable.setVisible(false);


		// Groups "Deselect all" and "Add selected" on one row directly under the results.
		HorizontalPanel searchButtons = new HorizontalPanel();
		searchButtons.setSpacing(10);
		searchButtons.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		searchButtons.add(clearSelectionButton);
		searchButtons.add(acceptButton);
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(10);
		buttonsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		buttonsPanel.add(cancelButton);

		FlexTable table = new FlexTable();
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");		
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		// Row counter for the main table. Without the URL box the rows are: title 0, keywords 1,
		// results label 2, results 3, selection buttons 4, separator 5, Close 6. With showUrlBox
		// the URL row takes 6, its separator 7 and Close moves to 8.
		int row = 0;

		table.setWidget(row, 0, titlePanel);
		// Full-width rows span two columns, although no row here places a widget in column 1.
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);


		row++;
		table.setWidget(row, 0, keywordsPanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		// Fixed label text; the number of rows actually shown depends only on the list passed to
		// updateResults.
		Label resultsLabel = new Label("First 200 results");
		resultsLabel.addStyleName("tapgui-FlexTable-bold");
		table.setWidget(row, 0, resultsLabel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		table.setWidget(row, 0, glotsResultsDecorator);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		row++;
		table.setWidget(row, 0, searchButtons);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		row++;

		// A 1px-high, full-width coloured panel with 7px padding above and below draws the
		// horizontal rule between sections.
		HorizontalPanel hpSeparatorContainer = new HorizontalPanel();
		hpSeparatorContainer.getElement().getStyle().setPaddingTop(7, Style.Unit.PX);
		hpSeparatorContainer.getElement().getStyle().setPaddingBottom(7, Style.Unit.PX);
		hpSeparatorContainer.setWidth("100%");
		HorizontalPanel vpSeparator = new HorizontalPanel();
		vpSeparator.getElement().setId(baseId + GWT_BASE_ID + "Separator" );
		vpSeparator.getElement().getStyle().setBackgroundColor("rgb(51, 102, 153)");
		vpSeparator.setWidth("100%");
		vpSeparator.setHeight("1px");
		hpSeparatorContainer.add(vpSeparator);
		table.setWidget(row, 0, hpSeparatorContainer);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;


		// The URL row and its own separator are added only when the flag is set; otherwise Close
		// follows the first separator directly.
		if (showUrlBox){
			table.setWidget(row, 0, hpExtTap);
			cellFormatter.setColSpan(row, 0, 2);
			cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
			cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
			row++;

			HorizontalPanel hpUrlSeparatorContainer = new HorizontalPanel();
			hpUrlSeparatorContainer.getElement().getStyle().setPaddingTop(7, Style.Unit.PX);
			hpUrlSeparatorContainer.getElement().getStyle().setPaddingBottom(7, Style.Unit.PX);
			hpUrlSeparatorContainer.setWidth("100%");
			HorizontalPanel vpUrlSeparator = new HorizontalPanel();
			vpUrlSeparator.getElement().setId(baseId + GWT_BASE_ID + "UrlSeparator" );
			vpUrlSeparator.getElement().getStyle().setBackgroundColor("rgb(51, 102, 153)");
			vpUrlSeparator.setWidth("100%");
			vpUrlSeparator.setHeight("1px");
			hpUrlSeparatorContainer.add(vpUrlSeparator);
			table.setWidget(row, 0, hpUrlSeparatorContainer);
			cellFormatter.setColSpan(row, 0, 2);
			cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
			cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
			row++;
		}

		// The Close button is always the last row, whichever branch ran above.
		table.setWidget(row, 0, buttonsPanel);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
		row++;

		// Raises the dialog's stacking order so it draws above page content with a lower z-index.
		getElement().getStyle().setZIndex(100);

		this.setWidget(table);
	}

	/**
	 * Must run after progressBarLabel and progressBar are assigned, because it places those fields
	 * straight into its cells.
	 */
	private FlexTable getProgressBarTable() {

		FlexTable table = new FlexTable();
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");		
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		int row = 0;

		table.setWidget(row, 0, progressBarLabel);
		// The progress bar is typed by its own interface, so it is cast to Widget before FlexTable
		// can hold it.
		table.setWidget(row, 1, (Widget) progressBar);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		row++;
		return table;

	}

	/**
	 * Builds the header with the logo right-aligned in the first cell and the fixed "External TAP
	 * search" label in the second.
	 */
	private Widget createTitlePanel(String appTitle){

		Image icon = new Image(resources.logoIcon());
		Label searchLabel = new Label("External TAP search");
		searchLabel.setStyleName("tapgui-Label-XXL");
		FlexTable panel = new FlexTable();
		panel.setCellPadding(0);
		panel.setCellSpacing(5);
		HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		cellFormatter.setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setWidget(0, 0, icon);
		panel.setWidget(0, 1, searchLabel);
		return panel;
	}




	@Override
	public HasClickHandlers getSubmitButton() {
		return submitButton;
	}

	@Override
	public HasClickHandlers getCancelButton() {
		return cancelButton;
	}

	@Override
	public HasClickHandlers getAcceptButton() {
		return acceptButton;
	}

	@Override
	public HasClickHandlers getExtTapUrlButton() {
		return extTapButton;
	}

	@Override
	public HasClickHandlers getClearSelectionButton() {
		return clearSelectionButton;
	}

	@Override
	public String getKeywords() {
		return keywords.getText();
	}

	@Override
	public void updateResults(List<GlotsResult> results) {
		glotsResultsWidget.updateData(results);
		if ((results == null) || (results.isEmpty())) {
			acceptButton.setEnabled(false);
			clearSelectionButton.setEnabled(false);
		}else {
			acceptButton.setEnabled(true);
			clearSelectionButton.setEnabled(true);
		}

	}

	@Override
	public List<GlotsResult> getSelectedItems() {
		return glotsResultsWidget.getSelectedItems();
	}

	@Override
	public String getExtTapUrl() {

		return extTap.getText();
	}

	@Override
	public void clearSelectedItems() {
		glotsResultsWidget.clearSelectedItems();

	}

	/**
	 * Images bundled for the dialog header logo and the submit button icon.
	 */
	public interface Resources extends ClientBundle {
		@Source("globe-search-icon_64x64.png")
		ImageResource logoIcon();

		@Source("search-icon.png")
		ImageResource searchIcon();


	}
}
