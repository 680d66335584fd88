/*
 * Builds the ADQL search screen and hands its child panels and dialogs to the presenter through
 * the AdqlSearchPresenter.View interface. The constructor delegates to initView, which creates the
 * table tree, the paginated job list, the query editor and five dialogs, gives each a DOM id, and
 * then nests them in dock and split layout panels. The presenter then reaches the subpanels
 * through the getters. It opens the cross-match, upload, datalink and edit dialogs through the
 * doShow methods, which reset any progress bar before centering the dialog.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.AdqlSearchPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.DatalinkPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.JobPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.QueryPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.SendToVOSpacePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.TableTreePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable.JobsPaginatedPanel;

import java.util.List;

public class AdqlSearchPanel extends Composite implements AdqlSearchPresenter.View {

    private TableData tableData;

    private TableTreePanel tableTreePanel;
    private JobsPaginatedPanel jobPaginatedPanel;
    private QueryPanel queryPanel;

    private DialogCrossMatch dialogCrossMatch;
    private DialogUploadUserTable dialogUploadUserTable;
    private DialogDatalink dialogDatalink;
    private DialogEditUserTable dialogEditUserTable;
    private DialogSendToVOSpace dialogSendToVOSpace;

    /**
     * Every child widget is created during construction, so the getters below return the instances
     * built here from the first call on.
     */
    public AdqlSearchPanel(final String baseId, String tapContext, final int jobPageSize, String appTitle,
            JobTableActionsHandler jobTableActionsHandler, String voSpaceFolder, boolean showTapService,
            DatalinkExtraConditionsHandler datalinkExtraConditionsHandler) {
        initView(baseId, tapContext, jobPageSize, appTitle, jobTableActionsHandler, voSpaceFolder, showTapService,
                datalinkExtraConditionsHandler);
    }

    @Override
    public HasClickHandlers getSubmitButton() {
        // The submit button belongs to the query panel and is handed out so the presenter can
        // attach its click handler without knowing the editor's layout.
        return queryPanel.getSubmitButton();
    }

    @Override
    public TableTreePresenter.View getTableTreePanelView() {
        return tableTreePanel;
    }

    @Override
    public JobPresenter.View getJobPanelView() {
        return jobPaginatedPanel;
    }

    @Override
    public QueryPresenter.View getQueryPanelView() {
        return queryPanel;
    }

    @Override
    public DatalinkPresenter.View getJobDatalinkDialog() {
        return dialogDatalink;
    }

    /**
     * This prefix goes after the caller's baseId in child ids and constructor prefixes. For
     * example, with baseId "x" the query panel gets the id
     * "xAdqlSearchPanel-QueryPanel-queryPanel".
     */
    private final static String GWT_BASE_ID = "AdqlSearchPanel-";

    private void initView(final String baseId, String tapContext,
            final int jobPageSize, String appTitle,
            JobTableActionsHandler jobTableActionsHandler, String voSpaceFolder, 
            boolean showTapService, DatalinkExtraConditionsHandler datalinkExtraConditionsHandler) {

        //is the GUI to browser tables and columns
        tableTreePanel = new TableTreePanel(baseId, showTapService);
        // Unlike the other children, the table tree is constructed with the bare baseId, and only
        // its element id carries the GWT_BASE_ID prefix.
        tableTreePanel.getElement().setId(baseId + GWT_BASE_ID + "TableTreePanel-tableTreePanel");

        //is the GUI to browser jobs
        jobPaginatedPanel = new JobsPaginatedPanel(baseId + GWT_BASE_ID, jobPageSize, appTitle, jobTableActionsHandler);
        // The job panel's constructor receives the prefixed base id, the page size and the action
        // handler, so its own inner ids and row actions come from these values.
        jobPaginatedPanel.getElement().setId(baseId + GWT_BASE_ID + "JobsPaginatedPanel-jobPaginatedPanel");

        //is the code editor and the submit button
        queryPanel = new QueryPanel(baseId + GWT_BASE_ID, appTitle);
        queryPanel.getElement().setId(baseId + GWT_BASE_ID + "QueryPanel-queryPanel");

        //the different dialogs
        dialogCrossMatch = new DialogCrossMatch(baseId + GWT_BASE_ID, appTitle);
        dialogCrossMatch.getElement().setId(baseId + GWT_BASE_ID + "DialogCrossMatch-dialogCrossMatch");
        dialogUploadUserTable = new DialogUploadUserTable(baseId + GWT_BASE_ID, tapContext, appTitle);
        dialogUploadUserTable.getElement().setId(baseId + GWT_BASE_ID + "DialogUploadUserTable-dialogUploadUserTable");
        dialogEditUserTable = new DialogEditUserTable(baseId + GWT_BASE_ID, appTitle);
        dialogEditUserTable.getElement().setId(baseId + GWT_BASE_ID + "DialogEditUserTable-dialogEditUserTable");
        dialogSendToVOSpace = new DialogSendToVOSpace(baseId + GWT_BASE_ID, appTitle, voSpaceFolder);
        dialogSendToVOSpace.getElement().setId(baseId + GWT_BASE_ID + "DialogSendToVOSpace-dialogSendToVOSpace");
        dialogDatalink = new DialogDatalink(baseId + GWT_BASE_ID, tapContext, appTitle,
                datalinkExtraConditionsHandler);
        dialogDatalink.getElement().setId(baseId + GWT_BASE_ID + "DialogJobDatalink-dialogJobDatalink");

        // *** Layout Design ***
        DockLayoutPanel generalPanel = new DockLayoutPanel(Style.Unit.PX);
        // The split panels give the user draggable dividers. centralPanel holds the table tree on
        // the left and the editor/job stack on the right.
        SplitLayoutPanel centralPanel = new SplitLayoutPanel();
        // The editor sits above the job list inside vp, and the divider between them can be
        // dragged.
        SplitLayoutPanel vp = new SplitLayoutPanel();

        // The tree starts 230 px wide. The rest of the width goes to the center widget added
        // below.
        centralPanel.addWest(tableTreePanel, 230);
        // The query editor starts 220 px tall, and the job list fills the remaining height.
        vp.addNorth(queryPanel, 220);
        jobPaginatedPanel.addStyleName("tapgui-adql-job-panel");
        // A widget added without a direction becomes the center of the split panel. The center
        // must be added after every edge widget, which is why this call follows addNorth.
        vp.add(jobPaginatedPanel);
        // This follows the same rule: vp becomes the center only after the west tree is in place.
        centralPanel.add(vp);

        DockLayoutPanel borderPanel = new DockLayoutPanel(Style.Unit.PX);
        borderPanel.addStyleName("tapgui-genericRoundBorder");
        // The 8 px margin insets the rounded border from the edges of the outer dock panel.
        borderPanel.getElement().getStyle().setMargin(8, Style.Unit.PX);
        borderPanel.add(centralPanel);

        generalPanel.add(borderPanel);

        // Composite requires initWidget with the root of the tree before the widget is attached,
        // so this call ends the layout build.
        initWidget(generalPanel);
    }

    @Override
    public void refreshEditor() {
        queryPanel.refreshEditor();
    }

    @Override
    public void setQuery(String adqlQuery) {
        queryPanel.setAdqlQuery(adqlQuery);
    }

    @Override
    public void doShowDialogCrossMatch() {
        // The progress is reset to 0 and the bar hidden so that a reopened dialog does not show
        // the state of a previous run.
        dialogCrossMatch.getProgressBar().setProgress(0);
        dialogCrossMatch.setProgressBarVisible(false);
        doShowDialog(dialogCrossMatch);
    }

    @Override
    public void doShowDialogUploadUserTable() {
        dialogUploadUserTable.getProgressBar().setProgress(0);
        dialogUploadUserTable.setProgressBarVisible(false);
        doShowDialog(dialogUploadUserTable);
    }

    @Override
    public void doShowDialogDatalink() {
        // The datalink dialog has no progress bar reset before it is shown.
        doShowDialog(dialogDatalink);
    }

    @Override
    public void doShowDialogEditUserTable(List<String> selectedTables, TableData tableData) {
        dialogEditUserTable.getProgressBar().setProgress(0);
        dialogEditUserTable.setProgressBarVisible(false);
        // The selection and table data are set before the dialog is shown, so it opens already
        // filled with the tables the caller passed in.
        dialogEditUserTable.setTableData(selectedTables, tableData);
        doShowDialog(dialogEditUserTable);
    }

    private void doShowDialog(DialogBox dialog) {
        // center positions the dialog in the middle of the browser window.
        dialog.center();
        dialog.show();
    }

    private void doHideDialog(DialogBox dialog) {
        dialog.hide();
    }

    /**
     * The same dialog instance is exposed here through a narrower functions interface, which
     * limits what the presenter can call on it.
     */
    @Override
    public DialogCrossMatchFunctions getCrossMatchDialogFunctions() {
        return dialogCrossMatch;
    }

    @Override
    public DialogUploadUserTableFunctions getUploadUserTableDialogFunctions() {
        return dialogUploadUserTable;
    }

    @Override
    public DialogEditUserTableFunctions getEditUserTableDialogFunctions() {
        return dialogEditUserTable;
    }

    @Override
    public SendToVOSpacePresenter.View getSendToVOSpaceView() {
        // The send-to-VOSpace dialog is returned as its presenter's view, so that presenter drives
        // the dialog directly.
        return dialogSendToVOSpace;
    }

}
