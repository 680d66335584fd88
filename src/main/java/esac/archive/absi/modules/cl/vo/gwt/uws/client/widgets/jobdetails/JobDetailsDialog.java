/*
 * Shows the details of one UWS job in a modal dialog: the id, name, owner, phase, times, relative
 * path and maximum duration, plus tabs for parameters, results and the error summary. The
 * constructor calls initView once, which creates every widget and nests them in a one-column outer
 * table. After that, populateFields is called for each job to show. It overwrites every value
 * label, clears and rebuilds the parameter and result tables (header row first, then one row per
 * entry), and rewrites the three fixed rows of the error table. The close and rename buttons are
 * exposed only as HasClickHandlers, so the handlers are registered elsewhere; updateJobName
 * refreshes just the name label after a rename.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.date.DateTimeUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.utils.Utils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobErrorSummary;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobParameter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobResults;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class JobDetailsDialog extends DialogBox implements JobDetailsView
{
  /**
   * Width and height shared by the tab panel and by each of its three scroll panels, so a long
   * table scrolls inside its tab rather than stretching the dialog.
   */
  public static final String TAB_INNER_PANEL_WIDTH = "800px";
  public static final String TAB_INNER_PANEL_HEIGHT = "150px";
  
  /* -- Class data members -- */
  private static final String GWT_BASE_ID = "JobDetailsDialog-";
  
  /* -- TITLES -- */
  private static final String JOB_DETAILS_TITLE = "Job Details";
  
  /* -- WIDGETS -- */
  private Button cancelButton;
  /**
   * Both buttons are handed out only through the HasClickHandlers getters. This class adds no
   * click handler to either, so closing and renaming depend on whoever registers handlers on them.
   */
  private Button changeJobNameButton;
  
  /**
   * Value labels for the upper sections. They are created once in initView and placed in the small
   * caption/value tables; populateFields and setJobName only change their text, never replace
   * them.
   */
  private Label jobid;
  private Label jobName;
  private Label ownerid;
  private Label creationTime;
  private Label startTime;
  private Label endTime;
  private Label phaseid;
  private Label relativePath;
  private Label maxDuration;
  /**
   * The tables shown in the three tabs. populateFields clears and rebuilds the parameter and
   * result tables on every call. The error summary table keeps the three rows built in
   * createTableErrorSummary, and only its value cells are rewritten.
   */
  private FlexTable tableParameters;
  private FlexTable tableResults;
  private FlexTable tableErrorSummary;
  
  /**
   * Message and details use HTML widgets because the error text may carry markup. That text always
   * passes through sanitizeHtml before it is set.
   */
  private HTML errorSummaryMessage;
  private HTML errorSummaryDetails;
  private Label errorSummaryType;
  
  /**
   * Header captions are kept as fields so the same widgets, with the same element ids, can be put
   * back into row 0 after removeAllRows wipes a table on each repopulation.
   */
  private Label paramTableParameter;
  private Label paramTableType;
  private Label paramTableDataType;
  private Label paramTableValue;

  /**
   * Captions for the error summary rows. They are placed only once, in createTableErrorSummary,
   * because that table is never cleared.
   */
  private Label errorSummaryTableMessage;
  private Label errorSummaryTableType;
  private Label errorSummaryTableDetails;
  
  /**
   * Seven captions for the results header. Their order matches the columns 0 to 6 that
   * populateResults fills.
   */
  private Label resultsTableResult;
  private Label resultsTableHref;
  private Label resultsTableType;
  private Label resultsTableMimeType;
  private Label resultsTableEncoding;
  private Label resultsTableSize;
  private Label resultsTableRows;
  
  /**
   * Title label. Its text switches between the default title and the external TAP title in
   * populateFields, so createTitlePanel must have run first.
   */
  private Label searchLabel;

  /**
   * Tab order is Parameters (index 0), Results (1), Error Summary (2). Both initView and
   * populateFields select index 0.
   */
  private TabPanel tabs;
  
  /**
   * Rename dialog, created together with this one and returned unchanged by getJobChangeNameView.
   */
  private JobChangeNameView jobChangeNameView;
  
  /* -- CONSTRUCTOR -- */
  public JobDetailsDialog(final String baseId)
  {
    // The rename dialog gets the prefix baseId + GWT_BASE_ID, so its element ids nest under this
    // dialog's. For example, a baseId of "main-" gives the prefix "main-JobDetailsDialog-".
    jobChangeNameView = new JobChangeNameDialog(baseId + GWT_BASE_ID);
    initView(baseId);
  }
  
  /**
   * Builds every widget and gives each one an element id of the form baseId + "JobDetailsDialog-"
   * + widget kind + name. It then fills column 0 of an outer table with eight rows: title,
   * id/name, owner/phase, times, path, duration, tabs and buttons. The value labels must exist
   * before the section tables are built, because those tables insert the fields as they stand at
   * that moment.
   */
  private void initView(final String baseId)
  {
    // Turns on the DialogBox glass panel, which covers the page behind the dialog while it is
    // shown.
    setGlassEnabled(true);

    // With a baseId of "main-", this id becomes "main-JobDetailsDialog-Label-jobid".
    this.jobid = new Label();
    this.jobid.getElement().setId(baseId + GWT_BASE_ID + "Label-jobid");
    this.jobName = new Label();
    this.jobName.getElement().setId(baseId + GWT_BASE_ID + "Label-jobName");
    this.ownerid = new Label();
    this.ownerid.getElement().setId(baseId + GWT_BASE_ID + "Label-ownerid");
    this.creationTime = new Label();
    this.creationTime.getElement().setId(baseId + GWT_BASE_ID + "Label-creationName");
    this.startTime = new Label();
    this.startTime.getElement().setId(baseId + GWT_BASE_ID + "Label-startTime");
    this.endTime = new Label();
    this.endTime.getElement().setId(baseId + GWT_BASE_ID +"Label-endTime");
    this.phaseid = new Label();
    this.phaseid.getElement().setId(baseId + GWT_BASE_ID +"Label-phaseid");
    this.relativePath = new Label();
    this.relativePath.getElement().setId(baseId + GWT_BASE_ID +"Label-relativePath");
    this.maxDuration = new Label();
    this.maxDuration.getElement().setId(baseId + GWT_BASE_ID +"Label-maxDuration");
    
    this.errorSummaryMessage = new HTML();
    this.errorSummaryMessage.getElement().setId(baseId + GWT_BASE_ID +"HTML-errorSummaryMessage");
    this.errorSummaryDetails = new HTML();
    this.errorSummaryDetails.getElement().setId(baseId + GWT_BASE_ID + "HTML-errorSummaryDetails");
    this.errorSummaryType = new Label();
    this.errorSummaryType.getElement().setId(baseId + GWT_BASE_ID +"Label-errorSummaryType");
    
    // Header captions get their text here, once; the later rebuilds reuse these same widgets.
    this.paramTableParameter = new Label("Parameter");
    this.paramTableParameter.getElement().setId(baseId + GWT_BASE_ID +"Label-paramTableParameter");
    this.paramTableType = new Label("Type");
    this.paramTableType.getElement().setId(baseId + GWT_BASE_ID +"Label-paramTableType");
    this.paramTableDataType = new Label("Data type");
    this.paramTableDataType.getElement().setId(baseId + GWT_BASE_ID +"Label-paramTableDataType");
    this.paramTableValue = new Label("Value");
    this.paramTableValue.getElement().setId(baseId + GWT_BASE_ID +"Label-paramTableValue");

    this.paramTableParameter.addStyleName("esdc-gwt-vo-header");
    this.paramTableType.addStyleName("esdc-gwt-vo-header");
    this.paramTableDataType.addStyleName("esdc-gwt-vo-header");
    this.paramTableValue.addStyleName("esdc-gwt-vo-header");
    
    this.errorSummaryTableMessage =  new Label("Message");
    this.errorSummaryTableMessage.getElement().setId(baseId + GWT_BASE_ID +"Label-errorSummaryTableMessage");
    this.errorSummaryTableType =  new Label("Type");
    this.errorSummaryTableType.getElement().setId(baseId + GWT_BASE_ID +"Label-errorSummaryTableType"); 
    this.errorSummaryTableDetails =  new Label("Details"); 
    this.errorSummaryTableDetails.getElement().setId(baseId + GWT_BASE_ID +"Label-errorSummaryTableDetails"); 
    
    this.errorSummaryTableMessage.addStyleName("esdc-gwt-vo-header");
    this.errorSummaryTableType.addStyleName("esdc-gwt-vo-header");
    this.errorSummaryTableDetails.addStyleName("esdc-gwt-vo-header");
    
    this.resultsTableResult = new Label("Result");
    this.resultsTableResult.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableResult");
    this.resultsTableHref = new Label("Href");
    this.resultsTableHref.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableHref");
    this.resultsTableType = new Label("Type");
    this.resultsTableType.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableType");
    this.resultsTableMimeType = new Label("Mime type");
    this.resultsTableMimeType.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableMimeType");
    this.resultsTableEncoding = new Label("Encoding");
    this.resultsTableEncoding.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableEncoding");
    this.resultsTableSize = new Label("Size");
    this.resultsTableSize.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableSize");
    this.resultsTableRows = new Label("Num. rows");
    this.resultsTableRows.getElement().setId(baseId + GWT_BASE_ID +"Label-resultsTableRows");
    
    this.resultsTableResult.addStyleName("esdc-gwt-vo-header");
    this.resultsTableHref.addStyleName("esdc-gwt-vo-header");
    this.resultsTableType.addStyleName("esdc-gwt-vo-header");
    this.resultsTableMimeType.addStyleName("esdc-gwt-vo-header");
    this.resultsTableEncoding.addStyleName("esdc-gwt-vo-header");
    this.resultsTableSize.addStyleName("esdc-gwt-vo-header");
    this.resultsTableRows.addStyleName("esdc-gwt-vo-header");
    
    // Both buttons share the same fixed 180x30 pixel size and button style, so they line up in the
    // horizontal button panel.
    this.cancelButton = new Button("Close");
    this.cancelButton.getElement().setId(baseId + GWT_BASE_ID + "Button-cancelButton");
    this.cancelButton.setSize("180px", "30px");
    this.cancelButton.setStyleName("esdc-gwt-vo-button-esa");
    
    this.changeJobNameButton = new Button("Change Job name");
    this.changeJobNameButton.getElement().setId(baseId + GWT_BASE_ID + "Button-changeJobNameButton");
    this.changeJobNameButton.setSize("180px", "30px");
    this.changeJobNameButton.setStyleName("esdc-gwt-vo-button-esa");
    
    HorizontalPanel buttonsPanel = new HorizontalPanel();
    buttonsPanel.setSpacing(10);
    buttonsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    buttonsPanel.add(this.changeJobNameButton);
    buttonsPanel.add(this.cancelButton);
    
    // createTitlePanel also assigns searchLabel, which populateFields later writes to, so it must
    // run during construction.
    Widget titlePanel = createTitlePanel(baseId);

    // These three calls must come before the tabs are built below, because the scroll panels wrap
    // the tables these fields hold.
    createTableParameters(baseId);
    createTableResults(baseId);
    createTableErrorSummary(baseId);
    
    FlexTable table = new FlexTable( );
    table.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-table");
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");

    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
    
    // row is the next free row of the outer table. The sections end up in rows 0 to 7, with the
    // title in row 0 and the buttons in row 7.
    int row = 0;
    table.setWidget(row, 0, titlePanel);
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);        
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);        
    row++;
    
    table.setWidget(row, 0, createJobIdTable());
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    
    table.setWidget(row, 0, createOwnerPhaseTable());
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    
    table.setWidget(row, 0, createTimesTable());
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    
    table.setWidget(row, 0, createRelativePathTable());
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    
    table.setWidget(row, 0, createMaxDurationTable());
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;

    // The tab panel and each scroll panel get the same size, so every tab shows a 800x150 pixel
    // area and its table scrolls within it.
    tabs = new TabPanel();
    tabs.getElement().setId(baseId + GWT_BASE_ID + "TabPanel-tabs");
    tabs.getElement().getStyle().setMarginRight(10, Style.Unit.PX);
    tabs.setSize(TAB_INNER_PANEL_WIDTH, TAB_INNER_PANEL_HEIGHT);

    ScrollPanel spParameters = new ScrollPanel();
    spParameters.setSize(TAB_INNER_PANEL_WIDTH, TAB_INNER_PANEL_HEIGHT);
    spParameters.setWidget(tableParameters);
    tabs.add(spParameters, "Parameters");

    ScrollPanel spResults = new ScrollPanel();
    spResults.setSize(TAB_INNER_PANEL_WIDTH, TAB_INNER_PANEL_HEIGHT);
    spResults.setWidget(tableResults);
    tabs.add(spResults, "Results");

    ScrollPanel spErrorSummary = new ScrollPanel();
    spErrorSummary.setSize(TAB_INNER_PANEL_WIDTH, TAB_INNER_PANEL_HEIGHT);
    spErrorSummary.setWidget(tableErrorSummary);
    tabs.add(spErrorSummary, "Error Summary");

    // Opens on the Parameters tab; populateFields repeats this so every job shown starts on the
    // same tab.
    tabs.selectTab(0);

    table.setWidget(row, 0, tabs);        
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);        
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);        
    row++;
    
    table.setWidget(row, 0, buttonsPanel);
    cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);        
    cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);        
    row++;
    
    /* SET ZINDEX */
    this.getElement().getStyle().setZIndex(100);
    // DialogBox holds a single child widget, so every section is nested in this one outer table.
    this.setWidget(table);
  }
    
  /**
   * One row holding captions in columns 0 and 2 and the shared value labels in columns 1 and 3.
   * Later setText calls on jobid and jobName therefore show up here.
   */
  private FlexTable createJobIdTable()
  {
    FlexTable table = new FlexTable( );
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
    int row = 0;
    
    Label lJobid = new Label("Job");
    Label lJobName = new Label("Name");
    lJobid.addStyleName("esdc-gwt-vo-header");
    lJobName.addStyleName("esdc-gwt-vo-header");
    
    table.setWidget(row, 0, lJobid);
    table.setWidget(row, 1, jobid);
    table.setWidget(row, 2, lJobName);
    table.setWidget(row, 3, jobName);

    Utils.setTableAlignments(cellFormatter, row, 6, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    
    return table;
  }

  /**
   * Same layout as the id table: the Owner and Phase captions sit in columns 0 and 2, and the
   * ownerid and phaseid fields sit in columns 1 and 3.
   */
  private FlexTable createOwnerPhaseTable()
  {
    FlexTable table = new FlexTable( );
    
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
    int row = 0;
    
    Label lOwner = new Label("Owner");
    Label lPhase = new Label("Phase");
    lOwner.addStyleName("esdc-gwt-vo-header");
    lPhase.addStyleName("esdc-gwt-vo-header");
    
    table.setWidget(row, 0, lOwner);
    table.setWidget(row, 1, ownerid);
    table.setWidget(row, 2, lPhase);
    table.setWidget(row, 3, phaseid);
    
    Utils.setTableAlignments(cellFormatter, row, 6, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    
    row++;
    
    return table;
  }

  /**
   * One row of six cells holding three caption/value pairs, for creation, start and end, in that
   * order.
   */
  private FlexTable createTimesTable()
  {
    FlexTable table = new FlexTable( );
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

    Label lCreation = new Label("Creation");
    Label lStart = new Label("Start");
    Label lEnd = new Label("End");

    lCreation.addStyleName("esdc-gwt-vo-header");
    lStart.addStyleName("esdc-gwt-vo-header");
    lEnd.addStyleName("esdc-gwt-vo-header");
    
    int row = 0;
    table.setWidget(row, 0, lCreation);
    table.setWidget(row, 1, creationTime);
    table.setWidget(row, 2, lStart);
    table.setWidget(row, 3, startTime);
    table.setWidget(row, 4, lEnd);
    table.setWidget(row, 5, endTime);
    
    Utils.setTableAlignments(cellFormatter, row, 6, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    
    row++;
    
    return table;
  }
  
  /**
   * Single caption/value row for the job's location id, which is shown as the relative path.
   */
  private FlexTable createRelativePathTable()
  {
    FlexTable table = new FlexTable( );
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

    Label lPath = new Label("Relative path");
    lPath.addStyleName("esdc-gwt-vo-header");
    
    int row = 0;
    
    table.setWidget(row, 0, lPath);
    table.setWidget(row, 1, relativePath);

    Utils.setTableAlignments(cellFormatter, row, 2, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    
    row++;
    return table;
  }
  
  /**
   * Single caption/value row. populateFields fills the value with the duration followed by "
   * sec.".
   */
  private FlexTable createMaxDurationTable()
  {
    FlexTable table = new FlexTable( );
    table.setCellPadding(2);
    table.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

    Label lMaxExecTime = new Label("Max. duration");
    lMaxExecTime.addStyleName("esdc-gwt-vo-header");
    
    int row = 0;
    
    table.setWidget(row, 0, lMaxExecTime);
    table.setWidget(row, 1, maxDuration);

    Utils.setTableAlignments(cellFormatter, row, 2, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    
    row++;
    return table;
  }
    
  /**
   * Created empty, with no header. The header row is written only when populateFields calls
   * updateTableParametersFixedRecords after clearing the table.
   */
  private void createTableParameters(final String baseId)
  {
    this.tableParameters = new FlexTable();
    this.tableParameters.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-tableParameters");
    this.tableParameters.setSize("100%", "100%");
    this.tableParameters.setCellSpacing(0);
    this.tableParameters.setCellPadding(2);
    this.tableParameters.addStyleName("esdc-gwt-vo-FlexTable-Border");
  }
 
  /**
   * Created empty like the parameters table. Its header comes from updateTableResultsFixedRecords
   * on each populateFields.
   */
  private void createTableResults(final String baseId)
  {
    this.tableResults = new FlexTable();
    this.tableResults.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-tableResults");
    this.tableResults.setSize("100%", "100%");
    this.tableResults.setCellSpacing(0);
    this.tableResults.setCellPadding(2);
    this.tableResults.addStyleName("esdc-gwt-vo-FlexTable-Border");
  }
  
  /**
   * Builds the three fixed caption/value rows: message in row 0, type in row 1 and details in row
   * 2. The table is never cleared, so populateFields only sets the text of the value widgets held
   * in the fields.
   */
  private void createTableErrorSummary(final String baseId)
  {
    this.tableErrorSummary = new FlexTable();
    this.tableErrorSummary.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-tableErrorSummary");
    this.tableErrorSummary.setSize("100%", "100%");
    this.tableErrorSummary.setCellSpacing(0);
    this.tableErrorSummary.setCellPadding(2);
    this.tableErrorSummary.addStyleName("esdc-gwt-vo-FlexTable-Border");
    FlexTable.FlexCellFormatter cellFormatter = this.tableErrorSummary.getFlexCellFormatter();
    int row = 0;
    this.tableErrorSummary.setWidget(row, 0, this.errorSummaryTableMessage);
    this.tableErrorSummary.setWidget(row, 1, this.errorSummaryMessage);
    Utils.setTableAlignments(cellFormatter, row, 2, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    this.tableErrorSummary.setWidget(row, 0, this.errorSummaryTableType);
    this.tableErrorSummary.setWidget(row, 1, this.errorSummaryType);
    Utils.setTableAlignments(cellFormatter, row, 2, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
    this.tableErrorSummary.setWidget(row, 0, this.errorSummaryTableDetails);
    this.tableErrorSummary.setWidget(row, 1, this.errorSummaryDetails);
    Utils.setTableAlignments(cellFormatter, row, 2, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    row++;
  }
  
  /**
   * Writes the four-column header into row 0 and returns 1, the first data row. It has to run
   * after every removeAllRows, because clearing the table removes the header as well.
   */
  private int updateTableParametersFixedRecords()
  {
    FlexTable.FlexCellFormatter cellFormatter = this.tableParameters.getFlexCellFormatter();
    int row = 0;
    this.tableParameters.setWidget(row, 0, this.paramTableParameter);
    this.tableParameters.setWidget(row, 1, this.paramTableType);
    this.tableParameters.setWidget(row, 2, this.paramTableDataType);
    this.tableParameters.setWidget(row, 3, this.paramTableValue);
    Utils.setTableAlignments(cellFormatter, row, 4, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    cellFormatter.addStyleName(row, 0, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 1, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 2, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 3, "esdc-gwt-vo-header2");
    row++;
    return row;
  }
  
  /**
   * Writes the seven-column results header into row 0 and returns 1, which populateResults takes
   * as its starting row.
   */
  private int updateTableResultsFixedRecords()
  {
    FlexTable.FlexCellFormatter cellFormatter = this.tableResults.getFlexCellFormatter();
    int row = 0;
    this.tableResults.setWidget(row, 0, this.resultsTableResult);
    this.tableResults.setWidget(row, 1, this.resultsTableHref);
    this.tableResults.setWidget(row, 2, this.resultsTableType);
    this.tableResults.setWidget(row, 3, this.resultsTableMimeType);
    this.tableResults.setWidget(row, 4, this.resultsTableEncoding);
    this.tableResults.setWidget(row, 5, this.resultsTableSize);
    this.tableResults.setWidget(row, 6, this.resultsTableRows);
    Utils.setTableAlignments(cellFormatter, row, 6, 
        HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_MIDDLE);
    cellFormatter.addStyleName(row, 0, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 1, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 2, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 3, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 4, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 5, "esdc-gwt-vo-header2");
    cellFormatter.addStyleName(row, 6, "esdc-gwt-vo-header2");
    row++;
    return row;
  }
  
  /**
   * Wraps the title label in a one-cell table aligned top-left. It also stores the label in
   * searchLabel so the title can change for each job.
   */
  private Widget createTitlePanel(final String baseId)
  {
    this.searchLabel = new Label(JOB_DETAILS_TITLE);
    searchLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-titleSearchLabel");
    searchLabel.setStyleName("esdc-gwt-vo-Label-XXL");

    FlexTable panel = new FlexTable();
    panel.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-titlePanel");
    panel.setCellPadding(0);
    panel.setCellSpacing(5);
    
    HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
    cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);  
    cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    
    panel.setWidget(0, 0, searchLabel);
    
    return panel;
  }
  
  /* -- Implementing JobDetailsView -- */
  @Override
  public HasClickHandlers getCancelButton()
  {
    return this.cancelButton;
  }

  @Override
  public HasClickHandlers getChangeJobNameButton()
  {
    return this.changeJobNameButton;
  }

  /**
   * The job must be non-null, since job.getId() is called whatever the title branch decides. Every
   * field, table and error value is rewritten here, so one dialog instance can show one job after
   * another without stale content. The method ends by selecting the Parameters tab.
   */
  @Override
  public void populateFields(final Job job)
  {
    // Only a TapJob that reports itself as external gets the alternative title. The else branch
    // restores the default, so a reused dialog does not keep the external title from an earlier
    // job.
    if (job instanceof TapJob && ((TapJob)job).isExternalTap()) {
      this.searchLabel.setText("Ext TAP Job Details");
    } else {
      this.searchLabel.setText(JOB_DETAILS_TITLE);
    }
    this.jobid.setText(job.getId());
    // Goes through setJobName so that a missing name shows "-", the same way as after a rename.
    this.setJobName(job.getName());
    this.ownerid.setText(job.getOwner());
    // The phase text comes from UwsUtils instead of being read straight from the job.
    this.phaseid.setText(UwsUtils.getJobStatusAsString(job));
    
    // String concatenation builds the text; a duration of 3600, for example, is shown as "3600
    // sec.".
    this.maxDuration.setText(job.getMaxDuration() + " sec.");
    this.relativePath.setText(job.getLocationId());
    // The path label is made visible again each time a job is shown.
    this.relativePath.setVisible(true);

    /* -- Date conversions. */
    Date d = job.getCreationTime();
    // A date is written only when it is non-null. A null shows "-", so no label keeps the
    // previous job's date.
    if (d != null) {
      try {
        this.creationTime.setText(
            DateTimeUtils.parseToSimpleUwsDateRepresentation(d)
        );
      } catch (ParseException e) {
        // If formatting fails, the date is still shown, as its default string form produced by
        // string concatenation.
        this.creationTime.setText("" + job.getCreationTime()); 
      }
    } else {
      this.creationTime.setText("-");
    }
    
    d = job.getStartTime();
    if (d != null) {
      try {
        this.startTime.setText(
            DateTimeUtils.parseToSimpleUwsDateRepresentation(d)
        );
      } catch (ParseException e) {
        this.startTime.setText("" + job.getStartTime());
      }
    } else {
      this.startTime.setText("-");
    }
    
    d = job.getEndTime();
    if (d != null) {
      try {
        this.endTime.setText(
            DateTimeUtils.parseToSimpleUwsDateRepresentation(d)
        );
      } catch (ParseException e) {
        this.endTime.setText("" + job.getEndTime());
      }
    } else {
      this.endTime.setText("-");
    }
    
    // removeAllRows also drops the header, so the header is written again first. The row it
    // returns (1) is where the data rows begin.
    tableParameters.removeAllRows();    
    int row = updateTableParametersFixedRecords();
    populateParameters(row, job.getParameters());
    
    tableResults.removeAllRows();
    row = updateTableResultsFixedRecords();
    populateResults(row, job.getResults());
    
    // A job with no error resets all three value cells, so the previous job's error does not stay
    // on the tab.
    JobErrorSummary error = job.getError();
    if (error != null) {
      this.errorSummaryMessage.setHTML(sanitizeHtml(error.getErrorSummaryMessage()));
      this.errorSummaryType.setText(error.getErrorSummaryType());
      this.errorSummaryDetails.setHTML(sanitizeHtml(error.getErrorSummaryDetails()));
    } else {    
      // "None" goes into the message cell; the type and details cells are emptied.
      this.errorSummaryMessage.setHTML("None");
      this.errorSummaryType.setText("");
      this.errorSummaryDetails.setHTML("");
    }
    
    // Resets the tab selection so the dialog always reopens on Parameters.
    tabs.selectTab(0);
    
  }
  
  /**
   * A null list leaves the table with only its header. Skipped parameters do not advance row, so
   * the table has no gaps and the striping follows the rows actually shown.
   */
  private void populateParameters(int row, final List<JobParameter> parameters)
  {
    if (parameters == null){
      return;
    }
    FlexTable.FlexCellFormatter cellFormatter = this.tableParameters.getFlexCellFormatter();

    for (JobParameter param : parameters)
    {
      // Parameters whose ids match the ignore list produce no row.
      if (shouldIgnoreParam(param.getId())) continue;
      this.tableParameters.setWidget(row, 0, new Label(param.getId()));
      this.tableParameters.setWidget(row, 1, new Label(param.getParameterType()));
      this.tableParameters.setWidget(row, 2, new Label(param.getDataType()));
      HTML h = new HTML();
      // The value is sanitized, not escaped, so simple markup in a parameter value is kept; a null
      // value becomes an empty string.
      h.setHTML(sanitizeHtml(param.getStringRepresentation()));
      this.tableParameters.setWidget(row, 3, h);
      Utils.setTableAlignments(cellFormatter, row, 3, 
          HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
      // Stripes the even rows. Since data starts at row 1, three shown parameters fill rows 1, 2
      // and 3, and only row 2 gets the background.
      if (row % 2 == 0)
      {
        cellFormatter.addStyleName(row, 0, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 1, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 2, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 3, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 4, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 5, "esdc-gwt-vo-backgroundList1");
      }
      row++;
    }
  }
  
  /**
   * A null input becomes "", so callers can pass error or parameter text that may be missing.
   * SimpleHtmlSanitizer keeps a small set of basic tags and escapes the rest.
   */
  private static SafeHtml sanitizeHtml(final String html)
  {
    return SimpleHtmlSanitizer.sanitizeHtml(html == null ? "" : html);
  }
  
  /**
   * Drops phase, status and jobname in any letter case. For example, "PHASE" and "JobName" are
   * both skipped; the phase and the name already appear in the fields above the tabs.
   */
  private boolean shouldIgnoreParam(final String paramId)
  {
    if ("phase".equalsIgnoreCase(paramId)) {
      return true;
    }

    if ("status".equalsIgnoreCase(paramId)) {
      return true;
    }

    if ("jobname".equalsIgnoreCase(paramId)) {
      return true;
    }

    return false;
  }
  
  /**
   * One row per result, starting at the row after the header; a null list leaves only the header.
   * Unlike parameters, no result is skipped, so row advances for every entry.
   */
  private void populateResults(int row, final List<JobResults> results)
  {
    if (results == null){
      return;
    }
    FlexTable.FlexCellFormatter cellFormatter = this.tableResults.getFlexCellFormatter();
    
    for (JobResults result : results)
    {
      this.tableResults.setWidget(row, 0, new Label(result.getId()));
      this.tableResults.setWidget(row, 1, new Label(result.getHref()));
      this.tableResults.setWidget(row, 2, new Label(result.getType()));
      this.tableResults.setWidget(row, 3, new Label(result.getMimeType()));
      this.tableResults.setWidget(row, 4, new Label(result.getContentEncoding()));
      // Concatenating with "" turns size and row count into label text whatever their type.
      this.tableResults.setWidget(row, 5, new Label("" + result.getSize()));
      this.tableResults.setWidget(row, 6, new Label("" + result.getRows()));
      Utils.setTableAlignments(cellFormatter, row, 6, 
          HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
      // Same striping as the parameters, on the even rows across all seven columns. The first
      // result sits on row 1 and is not striped.
      if (row % 2 == 0)
      {
        cellFormatter.addStyleName(row, 0, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 1, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 2, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 3, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 4, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 5, "esdc-gwt-vo-backgroundList1");
        cellFormatter.addStyleName(row, 6, "esdc-gwt-vo-backgroundList1");
      }
      row++;
    }
  }

  @Override
  public JobChangeNameView getJobChangeNameView()
  {
    return jobChangeNameView;
  }

  @Override
  public void updateJobName(String jobName)
  {
    // Only the name label changes; the rest of the dialog keeps the content from the last
    // populateFields call.
    this.setJobName(jobName);
  }

  /**
   * A null or empty name shows "-", so the label is never left blank.
   */
  private void setJobName(String name)
  {
    if (name == null || "".equals(name)) {
      name = "-";
    }
    this.jobName.setText(name);
  }
}
