/*
 * Builds the ADQL query form as a GWT view that a QueryPresenter drives. The form has a job-name
 * row with an external-TAP notice and an examples link along the top, a button row along the
 * bottom, and the ADQL editor filling the space between. The presenter attaches handlers to the
 * submit, reset and examples click sources it gets back. It reads and writes the job name, query
 * text and external TAP state through the getters and setters. Every DOM id starts with the app id
 * plus this class's prefix, so several instances on one page keep distinct ids.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.QueryExamplesPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.QueryPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ListFunctions;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

import esavo.cl.adqleditor.client.AdqlTablesDataSource;
import esavo.cl.adqleditor.client.EsavoAdqlEditor;

public class QueryPanel extends Composite implements QueryPresenter.View{

	/**
	 * Prefix appended to the app id for each element id, e.g. appId "app1" gives
	 * "app1QueryPanel-Button-submit".
	 */
	private static final String GWT_BASE_ID="QueryPanel-";

	public interface Resources extends ClientBundle{
		@Source("add24.png")
		ImageResource addIcon();
		@Source("delete24.png")
		ImageResource  deleteIcon();
		@Source("xmatch24.png")
		ImageResource  xmatchIcon();
		@Source("search-icon.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource searchIcon();
		@Source("arrow-redo-icon_24d.png")
		@ImageResource.ImageOptions(flipRtl = true)
		ImageResource RedoIcon();
		@Source("search_glots_16x16.png")
		ImageResource  searchGlots();
	}

	private final Resources resources;

	/**
	 * Button for calling the ADQL query
	 */

	private Button submit;
	private Button resetForm;
	/**
	 * Created once per panel and reused; showQueryExamples only positions and shows this same
	 * instance.
	 */
	private DialogQueryExamples dialogQueryExamples ;
	private Label autoCompleteHint = new Label("Ctrl+Space for query autocompletion");

	/**
	 * Holds the query text; its background colour tells the user whether an external TAP service
	 * is set.
	 */
	private EsavoAdqlEditor queryArea;

	private TextBox jobName = new TextBox();
	/**
	 * Displays the external TAP URL with a fixed prefix, or nothing, so getExtTap returns the
	 * displayed text with the prefix included.
	 */
	private Label extTap;
	private Anchor queryExamplesAnchor;
	private ClientListBox outputFormat;
	/**
	 * Read only while the constructor runs, when it is still false; the format selector is then
	 * built but left out of the button row, though getOutputFormatList still returns it.
	 */
	private boolean showOutputFormat=false;

	/**
	 * appId prefixes all ids here and is handed to the dialog and editor; appName goes only to the
	 * examples dialog.
	 */
	public QueryPanel(String appId, String appName) {
		super();
		resources = GWT.create(Resources.class);
		dialogQueryExamples = new DialogQueryExamples(appId+GWT_BASE_ID,appName);
		dialogQueryExamples.getElement().setId(appId+GWT_BASE_ID+ "DialogQueryExamples-dialogQueryExamples");
		
		queryExamplesAnchor = new Anchor("Query examples");
		queryExamplesAnchor.getElement().setId(appId+GWT_BASE_ID+ "Anchor-queryExamplesAnchor");
		queryExamplesAnchor.setTitle("Click to obtain ADQL query examples");

		// Root layout in pixels; north and south bars must be added before the editor, because
		// DockLayoutPanel accepts no widget after its centre widget.
		DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.PX);
		mainPanel.getElement().getStyle().setMargin(1, Style.Unit.EM);

		//Text area enter query
		queryArea = new EsavoAdqlEditor(appId+GWT_BASE_ID);
		queryArea.getElement().setId(appId+GWT_BASE_ID+ "EsavoAdqlEditor-queryArea");
		queryArea.getElement().addClassName("tapgui-genericRoundBorder");
		queryArea.setValue("");
		queryArea.refresh();
		queryArea.setTitle("Type a query to be executed as a job");

		//Job name area.
		jobName = new TextBox();
		jobName.getElement().setId(appId+GWT_BASE_ID+ "TextBox-jobName");

		//Job name text.
		final Label jobNameLabel = new Label("Job name: ");
		jobNameLabel.setTitle("Type a job name to identify your job easily");

		extTap = new Label();
		extTap.setWidth("400px");
		extTap.getElement().setId(appId+GWT_BASE_ID+"TextBox-extTapUrl");
		extTap.getElement().getStyle().setColor(TapGuiConstants.EXT_TAP_COLOR);

		HorizontalPanel jobNamePanel = new HorizontalPanel();
		jobNamePanel.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
		jobNamePanel.setSpacing(7);
		jobNamePanel.setVerticalAlignment(com.google.gwt.user.client.ui.HasVerticalAlignment.ALIGN_MIDDLE);
		jobNamePanel.add(jobNameLabel);
		jobNamePanel.add(jobName);
		jobNamePanel.add(extTap);

		HorizontalPanel queryExamplesPanel = new HorizontalPanel();
		queryExamplesPanel.setSpacing(7);
		queryExamplesPanel.setVerticalAlignment(com.google.gwt.user.client.ui.HasVerticalAlignment.ALIGN_MIDDLE);
		queryExamplesPanel.add(queryExamplesAnchor);

		// Top bar 40px tall: the job-name row docked 710px wide on the west, the examples link
		// 120px wide on the east.
		final DockLayoutPanel northPanel = new DockLayoutPanel(Style.Unit.PX);
		northPanel.addWest(jobNamePanel, 710);
		northPanel.addEast(queryExamplesPanel, 120);
		mainPanel.addNorth(northPanel, 40);

		//Output format selector
		outputFormat = new ClientListBox();
		outputFormat.getElement().setId(appId+GWT_BASE_ID+ "ClientListBox-outputFormat");
		// Entries use the enum constant names in this order, so index 0 selects votable by
		// default.
		outputFormat.addItem(UwsConstants.OutputFormat.votable.name());
		outputFormat.addItem(UwsConstants.OutputFormat.json.name());
		outputFormat.addItem(UwsConstants.OutputFormat.csv.name());
		outputFormat.setSelectedIndex(0);
		
		final Label outputFormatLabel = new Label("Output format: ");
		HorizontalPanel outputFormatPanel = new HorizontalPanel();
		outputFormatPanel.setSpacing(7);
		outputFormatPanel.setVerticalAlignment(com.google.gwt.user.client.ui.HasVerticalAlignment.ALIGN_MIDDLE);
		outputFormatPanel.add(outputFormatLabel);
		outputFormatPanel.add(outputFormat);
		
		//Submit button.
		submit = TapGuiGraphicUtils.createButton("Submit Query", new Image(resources.searchIcon()));
		submit.getElement().setId(appId+GWT_BASE_ID+"Button-submit");

		//resetForm button
		resetForm = TapGuiGraphicUtils.createButton("Reset Form", new Image(resources.RedoIcon()));
		resetForm.getElement().setId(appId+GWT_BASE_ID+"Button-resetForm");

		// Fixed 10x5px spacers; sp separates the optional format panel from the hint and sp3
		// separates reset from submit.
		final SimplePanel sp = new SimplePanel();
		sp.setSize("10px", "5px");
		
		final SimplePanel sp2 = new SimplePanel();
		sp2.setSize("10px", "5px");
		
		final SimplePanel sp3 = new SimplePanel();
		sp3.setSize("10px", "5px");

		// Left to right: optional format panel and spacer, hint, reset, spacer, submit.
		final HorizontalPanel hPanelButtons = new HorizontalPanel();
		if (showOutputFormat) {
			hPanelButtons.add(outputFormatPanel);
			hPanelButtons.add(sp);
		}
		hPanelButtons.add(autoCompleteHint);
		hPanelButtons.add(resetForm);
		hPanelButtons.add(sp3);
		hPanelButtons.add(submit);

		hPanelButtons.setCellHorizontalAlignment( autoCompleteHint, HasHorizontalAlignment.ALIGN_LEFT);
		hPanelButtons.setCellHorizontalAlignment( sp, HasHorizontalAlignment.ALIGN_RIGHT);
		hPanelButtons.setCellHorizontalAlignment( resetForm, HasHorizontalAlignment.ALIGN_RIGHT);
		hPanelButtons.setCellHorizontalAlignment( submit, HasHorizontalAlignment.ALIGN_RIGHT);

		hPanelButtons.setCellVerticalAlignment(submit, HasVerticalAlignment.ALIGN_MIDDLE);
		hPanelButtons.setCellVerticalAlignment(resetForm, HasVerticalAlignment.ALIGN_MIDDLE);

		hPanelButtons.setCellWidth(submit, "50px");
		
		hPanelButtons.setSize("100%", "100%");

		final HorizontalPanel hPanelSouth = new HorizontalPanel();
		hPanelSouth.add(hPanelButtons);
		hPanelSouth.setSize("95%", "100%");
		hPanelSouth.setCellHorizontalAlignment(hPanelButtons,HasHorizontalAlignment.ALIGN_RIGHT);

		// Added last, the editor becomes the centre widget and takes whatever height the 40px top
		// and bottom bars leave.
		mainPanel.addSouth(hPanelSouth, 40);
		mainPanel.add(queryArea);

		initWidget(mainPanel);
	}

	@Override
	public void refreshEditor() {
		queryArea.refresh();
	}

	@Override
	public HasClickHandlers getSubmitButton() {
		return submit;
	}

	@Override
	public HasClickHandlers getResetButton() {
		return resetForm;
	}

	@Override
	public String getJobName() {
		return jobName.getValue();
	}

	@Override
	public void setJobName( String jname) {
		if( jname == null )
			jobName.setValue("");
		else
			jobName.setValue( jname );
	}

	@Override
	public String getExtTap() {
		return extTap.getText();
	}

	@Override
	public void setExtTap(String value) {
		if( value == null || value.trim().isEmpty()  ) {
			extTap.setText("");
			queryArea.setAdqlBackgroundColor(TapGuiConstants.NORMAL_TAP_ADQL_BACKGROUND_COLOR);
		}else {
			queryArea.setAdqlBackgroundColor(TapGuiConstants.EXT_TAP_ADQL_BACKGROUND_COLOR);
			extTap.setText("External TAP URL: " + value);
		}
	}

	@Override
	public String getAdqlQuery() {
		return queryArea.getValue();
	}

	@Override
	public void setAdqlQuery(String query) {
		if( query == null )
			queryArea.setValue("");
		else
			queryArea.setValue( query );
	}

	@Override
	public ListFunctions getOutputFormatList() {
		return outputFormat;
	}

	@Override
	public HasClickHandlers getShowExamplesAnchor() {
		return queryExamplesAnchor;
	}

	@Override
	public void clearForm() {
		setJobName("");
		setAdqlQuery("");
	}
	
	@Override
	public void showQueryExamples( ) {
		
		// Positions the dialog in the middle of the browser window before showing it.
		dialogQueryExamples.center();
		dialogQueryExamples.show();
	}
	@Override
	public QueryExamplesPresenter.View getQueryExamplesDialog() {
		return dialogQueryExamples;
	}

	@Override
	public void setTableData( AdqlTablesDataSource tableData ) {
		queryArea.setAdqlTableDataSorce(tableData);
	}

}
