/*
 * Builds the ADQL job list view: a toolbar docked above a paged TableView of Job rows fed by a
 * TableJobsDataProvider, plus a job details dialog, a change-name dialog and a modal jobs filter
 * dialog, all created once in the constructor. The panel holds widget state only. JobPresenter
 * attaches handlers through the getters, reads values such as the session flag, name filter and
 * download format, and steers the display through the setters and redraw calls. Row selection is
 * not kept in the table: the checkbox column reads and writes it on each Job object.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.view.TableView;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.JobPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.TableJobsDataProvider;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewChanged;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobChangeNameView;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobChangeNameDialog;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobDetailsDialog;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobDetailsView;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobsSearchPanel;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobsSearchPanelFunctions;

/**
 * The user's job list of the ADQL tab: a toolbar (select all, remove selected, session filter,
 * jobs filter, download format) above a paged job table. It also owns the job details dialog and
 * the jobs filter dialog. JobPresenter drives it through JobPresenter.View.
 */
public class JobsPaginatedPanel extends ResizeComposite implements JobPresenter.View {

    /**
     * Appended to baseId to prefix every element id. For example, baseId "adql-" gives
     * "adql-JobsPaginatedPanel-CheckBox-selectAllJobs".
     */
    private static final String GWT_BASE_ID = "JobsPaginatedPanel-";

    /**
     * setFilterIsActive switches the filter button between these two labels.
     */
    private static final String FILTER_BUTTON_TEXT = "Filter jobs";
    private static final String FILTER_BUTTON_ACTIVE_TEXT = "Filter jobs (active)";

    /**
     * Used both as the width of the location icon column and as the icon size passed to its
     * factory, so the cell and the column stay the same size.
     */
    private static final String LOCATION_ICON_SIZE = "30px";

    /** Sort ids sent to the server in the order parameter, e.g. "CREATION_TIME:DESC". */
    private static final String SORT_ID_PHASE = "PHASE_ID";
    private static final String SORT_ID_CREATION_TIME = "CREATION_TIME";

    /**
     * Appears both in the column names and as the default sort column of the description, so the
     * two spellings always match.
     */
    private static final String COLUMN_CREATION_DATE = "Creation date";

    private CheckBox filterSession;
    private CheckBox selectAllJobs;
    private Button removeSelectedJobsButton;
    private Button jobsFilterButton;
    private ClientListBox downloadFormat;

    /**
     * The same provider feeds the table and receives the presenter's change handler in
     * setTableViewChangeHandler.
     */
    private TableJobsDataProvider dataProvider;
    private TableView<Job> table;

    private JobDetailsDialog jobDetailsDialog;
    private JobChangeNameDialog jobChangeNameDialog;

    /**
     * Filter dialog parts are built by createJobsFilterDialog; the presenter wires the three
     * buttons through their getters.
     */
    private DialogBox jobsFilterDialog;
    private JobsSearchPanel jobsSearchPanel;
    private Button jobsFilterApplyButton;
    private Button jobsFilterRemoveButton;
    private Button jobsFilterCloseButton;

    /**
     * jobPageSize is handed to the TableView as its page size. appTitle prefixes the filter
     * dialog's caption, e.g. "X" gives "X jobs filter".
     */
    public JobsPaginatedPanel(String baseId, int jobPageSize, String appTitle,
            JobTableActionsHandler jobTableActionsHandler) {
        String id = baseId + GWT_BASE_ID;

        // Toolbar
        selectAllJobs = new CheckBox("Select all");
        selectAllJobs.getElement().setId(id + "CheckBox-selectAllJobs");

        removeSelectedJobsButton = new Button("Remove selected");
        removeSelectedJobsButton.getElement().setId(id + "Button-removeSelectedJobs");
        removeSelectedJobsButton.setStyleName("google-button-esa");

        // Anonymous users start with the jobs of their session only (JobPresenter).
        filterSession = new CheckBox("Only jobs of this session");
        filterSession.getElement().setId(id + "CheckBox-filterSession");
        filterSession.setValue(true);

        jobsFilterButton = new Button(FILTER_BUTTON_TEXT);
        jobsFilterButton.getElement().setId(id + "Button-jobsFilter");
        jobsFilterButton.setStyleName("google-button-esa");

        Label downloadFormatLabel = new Label("Download format");
        downloadFormat = TapGuiGraphicUtils.getDownloadFormatsWidget(id + "ClientListBox-downloadFormat", false);

        HorizontalPanel toolbar = new HorizontalPanel();
        toolbar.getElement().setId(id + "HorizontalPanel-toolbar");
        toolbar.setSpacing(5);
        toolbar.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        toolbar.add(selectAllJobs);
        toolbar.add(removeSelectedJobsButton);
        toolbar.add(filterSession);
        toolbar.add(jobsFilterButton);
        toolbar.add(downloadFormatLabel);
        toolbar.add(downloadFormat);

        // Job table
        dataProvider = new TableJobsDataProvider();
        table = new TableView<Job>(id, null, dataProvider, jobPageSize);
        table.getElement().setId(id + "TableView-table");
        // The columns come from createColumnsDescription; jobTableActionsHandler is used only by
        // the last ("Actions") icon column.
        table.setMetadata(createColumnsDescription(jobTableActionsHandler));

        // Dialogs
        jobDetailsDialog = new JobDetailsDialog(id);
        jobDetailsDialog.getElement().setId(id + "JobDetailsDialog-jobDetailsDialog");
        // The edit icon has its own dialog: the details dialog's one is bound by its own presenter.
        jobChangeNameDialog = new JobChangeNameDialog(id + "JobList-");
        createJobsFilterDialog(id, appTitle);

        DockLayoutPanel panel = new DockLayoutPanel(Style.Unit.PX);
        // The toolbar takes a fixed 40 px strip at the top and the table fills the rest;
        // DockLayoutPanel needs the centre widget added after the docked ones.
        panel.addNorth(toolbar, 40);
        panel.add(table);

        initWidget(panel);
    }

    /**
     * The value shown is Job.isSelected and a click writes back to the Job, so "select all" and
     * "remove selected" work on the Job objects rather than on a selection model.
     */
    private TableColumnFactory<Job, Boolean> createSelectColumnFactory() {
        // With both flags false, the cell neither depends on nor drives the table's selection
        // model; a click reaches only the field updater below.
        final CheckboxCell cell = new CheckboxCell(false, false);
        final Column<Job, Boolean> column = new Column<Job, Boolean>(cell) {
            @Override
            public Boolean getValue(Job job) {
                return job.isSelected();
            }
        };
        column.setFieldUpdater(new FieldUpdater<Job, Boolean>() {
            @Override
            public void update(int index, Job job, Boolean value) {
                job.setSelected(value);
                // The job now holds the value, so the cell must not keep its own copy: a later
                // "select all" redraw would show the stale one.
                cell.clearViewData(job);
            }
        });
        // The factory returns the same Column instance on every call.
        return new TableColumnFactory<Job, Boolean>() {
            @Override
            public Column<Job, Boolean> getColumn() {
                return column;
            }
        };
    }

    /**
     * The four arrays are parallel: index i in names, factories, sizes and sortIds describes the
     * same column, so all must keep nine entries in the same order. For example, index 5 is
     * "Creation date", the creationDate text factory, "160px" and CREATION_TIME.
     */
    private TableViewColumnsDescription createColumnsDescription(JobTableActionsHandler jobTableActionsHandler) {
        String[] names = new String[] {
                "",
                "Status",
                "",
                "Job",
                "",
                COLUMN_CREATION_DATE,
                "Rows",
                "Size",
                "Actions" };
        // The location column gets its own JobLocationActionsHandler(false) and styles without the
        // hand cursor, while the Actions column uses the caller's handler and the default styles.
        TableColumnFactory[] factories = new TableColumnFactory[] {
                createSelectColumnFactory(),
                new JobStatusIconFactory(),
                new JobIconsFactory(new JobLocationActionsHandler(false), LOCATION_ICON_SIZE,
                        JobOptionsCell.DEFAULT_STYLE_IMG_ENABLED_NOHAND, JobOptionsCell.DEFAULT_STYLE_IMG_DISABLED_NOHAND),
                new JobTextTableFactory(JobTextTableFactory.JobField.idAndTitle),
                new JobEditColumnFactory(),
                new JobTextTableFactory(JobTextTableFactory.JobField.creationDate),
                new JobTextTableFactory(JobTextTableFactory.JobField.numRows),
                new JobTextTableFactory(JobTextTableFactory.JobField.size),
                new JobIconsFactory(jobTableActionsHandler, JobOptionsCell.DEFAULT_SIZE,
                        JobOptionsCell.DEFAULT_STYLE_IMG_ENABLED, JobOptionsCell.DEFAULT_STYLE_IMG_DISABLED) };
        // Only the Job column has no fixed width.
        String[] sizes = new String[] {
                "30px",
                "50px",
                LOCATION_ICON_SIZE,
                null,
                "30px",
                "160px",
                "80px",
                "80px",
                JobOptionsCell.DEFAULT_SIZE };
        // Only Status and Creation date carry sort ids.
        String[] sortIds = new String[] {
                null,
                SORT_ID_PHASE,
                null,
                null,
                null,
                SORT_ID_CREATION_TIME,
                null,
                null,
                null };
        // Newest first, as JobPresenter asks the server when no column is sorted.
        return new TableViewColumnsDescription(names, null, factories, sizes, sortIds, COLUMN_CREATION_DATE, false);
    }

    /**
     * Uses the same glass and z-index 100 as the form dialogs, so it covers the page and the job
     * list while it is open.
     */
    private void createJobsFilterDialog(String id, String appTitle) {
        jobsFilterDialog = new DialogBox();
        jobsFilterDialog.getElement().setId(id + "DialogBox-jobsFilterDialog");
        jobsFilterDialog.setText(appTitle + " jobs filter");
        jobsFilterDialog.setGlassEnabled(true);
        jobsFilterDialog.getElement().getStyle().setZIndex(100);

        jobsSearchPanel = new JobsSearchPanel(id, false);
        jobsSearchPanel.getElement().setId(id + "JobsSearchPanel-jobsSearchPanel");

        jobsFilterApplyButton = new Button("Apply filter");
        jobsFilterApplyButton.getElement().setId(id + "Button-jobsFilterApply");
        jobsFilterApplyButton.setStyleName("google-button-esa");
        jobsFilterRemoveButton = new Button("Remove filter");
        jobsFilterRemoveButton.getElement().setId(id + "Button-jobsFilterRemove");
        jobsFilterRemoveButton.setStyleName("google-button-esa");
        jobsFilterCloseButton = new Button("Close");
        jobsFilterCloseButton.getElement().setId(id + "Button-jobsFilterClose");
        jobsFilterCloseButton.setStyleName("google-button-esa");

        HorizontalPanel buttons = new HorizontalPanel();
        buttons.setSpacing(10);
        buttons.add(jobsFilterApplyButton);
        buttons.add(jobsFilterRemoveButton);
        buttons.add(jobsFilterCloseButton);

        VerticalPanel vp = new VerticalPanel();
        vp.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        vp.add(jobsSearchPanel);
        vp.add(buttons);
        jobsFilterDialog.setWidget(vp);
    }

    @Override
    public HasValueChangeHandlers<Boolean> getFilterSession() {
        return filterSession;
    }

    @Override
    public HasValueChangeHandlers<Boolean> getSelectAllJobs() {
        return selectAllJobs;
    }

    @Override
    public HasClickHandlers getRemoveSelectedJobsButton() {
        return removeSelectedJobsButton;
    }

    @Override
    public HasClickHandlers getJobsFilterButton() {
        return jobsFilterButton;
    }

    @Override
    public void clearSelectedAllJobs() {
        // setValue without the fire flag raises no ValueChangeEvent, so the presenter's select-all
        // handler does not run and the jobs keep their own selected state.
        selectAllJobs.setValue(false);
    }

    @Override
    public TablePresenter.View getJobsResultsTableView() {
        return table;
    }

    @Override
    public void setTableViewChangeHandler(TableViewChanged tableViewChangeHandler) {
        // The handler goes to the data provider, not to the table.
        dataProvider.setTableViewChangeHandler(tableViewChangeHandler);
    }

    @Override
    public ScrollPanel getJobScrollPanel() {
        return table.getScrollPanel();
    }

    @Override
    public void setFilterSessionVisible(boolean sessionVisible) {
        filterSession.setVisible(sessionVisible);
    }

    @Override
    public void setFilterSessionEnabled(boolean sessionEnabled) {
        filterSession.setEnabled(sessionEnabled);
    }

    @Override
    public boolean getFilterSessionValue() {
        return filterSession.getValue();
    }

    @Override
    public String getFilterByName() {
        // Read from the filter dialog's panel, so the value is available even while the dialog is
        // hidden.
        return jobsSearchPanel.getFilterByJobNameValue();
    }

    @Override
    public void redrawTable() {
        table.redrawTable();
    }

    @Override
    public void requestRedrawEvent(int currentIndex, int pageSize) {
        table.requestRedrawEvent(currentIndex, pageSize);
    }

    @Override
    public JobDetailsView getJobDetailsUpdateDialog() {
        return jobDetailsDialog;
    }

    @Override
    public JobChangeNameView getJobChangeNameView() {
        return jobChangeNameDialog;
    }

    @Override
    public void showJobsFilterDialog(boolean visible) {
        if (visible) {
            // center places the dialog in the middle of the browser window before it is shown.
            jobsFilterDialog.center();
            jobsFilterDialog.show();
        } else {
            jobsFilterDialog.hide();
        }
    }

    @Override
    public HasClickHandlers getJobsFilterApplyButton() {
        return jobsFilterApplyButton;
    }

    @Override
    public HasClickHandlers getJobsFilterRemoveButton() {
        return jobsFilterRemoveButton;
    }

    @Override
    public HasClickHandlers getJobsFilterCloseButton() {
        return jobsFilterCloseButton;
    }

    @Override
    public JobsSearchPanelFunctions getJobsSearchPanel() {
        return jobsSearchPanel;
    }

    @Override
    public void setFilterIsActive(boolean filterIsActive) {
        // For example, true gives "Filter jobs (active)" and false gives "Filter jobs".
        jobsFilterButton.setText(filterIsActive ? FILTER_BUTTON_ACTIVE_TEXT : FILTER_BUTTON_TEXT);
    }

    @Override
    public String getDownloadFormat() {
        // Returns the value of the selected item, not its visible text.
        return downloadFormat.getValue(downloadFormat.getSelectedIndex());
    }

}
