/*
 * Presents the list of asynchronous jobs: it wires the view's controls to handlers, requests pages
 * of jobs from the server, deletes selected jobs, submits new asynchronous jobs and turns per-job
 * actions into events or dialogs. Every reload goes through tableViewChanged, which combines the
 * shared state into one fetchData call on the table presenter. That state is the session flag, the
 * jobs-filter flag and the sort column and direction, and it is changed by view handlers, login
 * events, job-list events and the events manager. The constructor builds the helper presenters and
 * the page handler before bind() attaches listeners, so handlers never see an unbuilt helper.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.ScrollPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLauncherCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EsdcSampEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventItem;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventsManager;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDialogCallback;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewChanged;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewSortHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobListEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.LoginEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobListEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.LoginEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobFunctions;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.UwsJobsPageHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobChangeNamePresenter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobChangeNameView;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobDetailsPresenter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobDetailsView;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobsSearchPanelFunctions;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uwsadm.client.util.AdmUtils;

import java.util.List;
import java.util.TreeMap;

/**
 * Acts as page-change listener, sort listener and per-job action target for the jobs table, so the
 * table widgets call back into this one object.
 */
public class JobPresenter
        implements 
            TableViewChanged,
            JobFunctions,
            TableViewSortHandler
        {

    // =================================================================
    // ============================================================ VIEW
    /**
     * VIEW INTERFACE
     */
    // =================================================================
    public static interface View {

        /**
         * Boolean control whose value becomes filterSession; it is shown only while no user is
         * logged in.
         */
        HasValueChangeHandlers<Boolean> getFilterSession();

        /**
         * Select-all control; its value is copied onto every job of the page currently held by the
         * page handler.
         */
        HasValueChangeHandlers<Boolean> getSelectAllJobs();

        HasClickHandlers getRemoveSelectedJobsButton();

        HasClickHandlers getJobsFilterButton();
        
        void clearSelectedAllJobs();

        esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter.View getJobsResultsTableView();

        void setTableViewChangeHandler(TableViewChanged tableViewChangeHandler);
        
        ScrollPanel getJobScrollPanel();
        
        void setFilterSessionVisible(boolean sessionVisible);

        void setFilterSessionEnabled(boolean sessionEnabled);

        boolean getFilterSessionValue();

        String getFilterByName();
        
        void redrawTable();
        
        /**
         * Asks the view to redraw from a start row with a page size; the events handler uses it to
         * redraw without a fresh first-page fetch.
         */
        void requestRedrawEvent(int currentIndex, int pageSize);
        
        JobDetailsView getJobDetailsUpdateDialog();

        JobChangeNameView getJobChangeNameView();
        
        void showJobsFilterDialog(boolean visible);

        HasClickHandlers getJobsFilterApplyButton();
        
        HasClickHandlers getJobsFilterRemoveButton();

        HasClickHandlers getJobsFilterCloseButton();
        
        JobsSearchPanelFunctions getJobsSearchPanel();
        
        /**
         * Shows whether the search-panel filter is in force; enableJobsFilter keeps it equal to
         * jobsFitler.
         */
        void setFilterIsActive(boolean filterIsActive);
        
        /**
         * Format name passed to the results download URL; only "votable", matched without case,
         * can carry the avoid-encoding flag.
         */
        String getDownloadFormat();
        
    }

    /**
     * When true and nobody is logged in, pages are fetched restricted to the session; the
     * constructor and login events overwrite this initial value.
     */
    boolean filterSession = true;

    /**
     * When true, tableViewChanged builds a filter string from the search panel; it changes only
     * through enableJobsFilter.
     */
    boolean jobsFitler = false;

    // =================================================================
    // ======================================================= VARIABLES

    private String tapContext;
    
    /**
     * Prefix for the SAMP table name when a job has no usable name.
     */
    private String appid;

    private EventBus eventBus;  
    
    private View view;
    
    
    /**
     * Performs the page fetches; built over jobsPageHandler so fetched jobs reach the table view
     * through it.
     */
    private TablePresenter jobsResultsTablePresenter;
    
    
    /**
     * Holds the jobs of the current page, which select-all and remove-selected read, and routes
     * per-job actions back to this presenter.
     */
    private UwsJobsPageHandler jobsPageHandler;
    
    
    private SendToVOSpacePresenter sendToVOSpacePresenter;
    
    private JobDetailsPresenter jobDetailsPresenter;
    
    private JobChangeNamePresenter jobChangeNamePresenter;
    
    private String sortJobsSearchColumnName;
    
    /**
     * Direction for sortJobsSearchColumnId; only meaningful once that id is set.
     */
    private boolean sortJobsSearchAscending;
    
    /**
     * Server sort key; while null or empty, getSelectedJobsSearchOrder falls back to creation time
     * descending.
     */
    private String sortJobsSearchColumnId;
    
    /**
     * Start row of the last requested page; the events handler reads it to choose between reload
     * and redraw.
     */
    private int currentIndex;
    
    /**
     * Row count used for every first-page reload through doInitalPageFromServer.
     */
    private int pageSize;
    
    /**
     * Applied only to votable downloads; other formats always send false.
     */
    private boolean avoidContentEncoding;

    /**
     * Event types this presenter reports to the events manager; handleEvent switches on the same
     * three values.
     */
    private final static int[] MANAGED_EVENT_TYPES = {100, 102, 101};
    
    // =================================================================
    // ================================================= CONSTRUCTORS
    public JobPresenter(String appid, String tapContext, EventBus eventBus, View view,
            SendToVOSpacePresenter sendToVOSpacePresenter,
            int pageSize,
            boolean avoidContentEncoding) {
        this.appid = appid;
        this.tapContext = tapContext;
        this.eventBus = eventBus;
        this.view = view;
        this.pageSize = pageSize;
        this.avoidContentEncoding = avoidContentEncoding;
        // Anonymous users start with the session filter on, while logged users never use it.
        this.filterSession = !UserStatus.isUserLogged();
        currentIndex = 0;

        // The events manager is fetched per TAP context and bus, and the handler is registered
        // right away so it can get events of the managed types.
        EventsManager eventsManager = EventsManager.getEventsManager(tapContext, eventBus);

        JobPresenterEventsHandler eventsHandler = new JobPresenterEventsHandler(this);

        eventsManager.registerHandler(eventsHandler);
        
        
        jobDetailsPresenter = new JobDetailsPresenter(tapContext, this.view.getJobDetailsUpdateDialog());
        
        jobChangeNamePresenter = new JobChangeNamePresenter(tapContext, this.view.getJobChangeNameView(), this.view.getJobDetailsUpdateDialog());
        
        // The page handler needs the table view and this presenter as its job-action target, and
        // it must exist before the table presenter that uses it.
        jobsPageHandler = new UwsJobsPageHandler(tapContext, view.getJobsResultsTableView(), this);
        
        jobsResultsTablePresenter = new TablePresenter(this.eventBus, view.getJobsResultsTableView(), jobsPageHandler);
        
        // Registers this presenter for both page changes and column sorting on the table, so both
        // paths end in tableViewChanged.
        view.setTableViewChangeHandler(this);
        
        view.getJobsResultsTableView().setTableViewSortHandler(this);
        
        this.sendToVOSpacePresenter = sendToVOSpacePresenter;
        
        // The session checkbox is offered only to anonymous users, matching how filterSession is
        // set just above.
        view.setFilterSessionVisible(!UserStatus.isUserLogged());
        // Starts with the search-panel filter off and the view indicator cleared, so the first
        // fetch is unfiltered.
        enableJobsFilter(false);
                
        // Listeners are attached last, after every helper they call has been built.
        bind();
        
    }

    
    // =================================================================
    // ======================================================== METHODS
    private void bind() {
        eventBus.addHandler(LoginEvent.TYPE, new LoginEventHandler() {

            @Override
            public void onEvent(LoginEvent event) {
                Log.debug("########## RECEIVING LOGIN EVENT: " + event.getAction());
                
                // Only USER_STATUS_UPDATED reacts; other login actions are just logged.
                if ("USER_STATUS_UPDATED".equals(event.getAction())) {
                    // A logged user never filters by session. An anonymous user gets the checkbox
                    // back and the flag takes its current value rather than a fixed default.
                    if (UserStatus.isUserLogged()) {
                        view.setFilterSessionVisible(false);
                        filterSession = false;
                    } else {
                        view.setFilterSessionVisible(true);
                        filterSession = view.getFilterSessionValue();
                    }
                    // Any login change clears the search-panel filter and reloads from the first
                    // row.
                    enableJobsFilter(false);
                    doInitalPageFromServer();
                }
            }

        });

        eventBus.addHandler(JobListEvent.TYPE, new JobListEventHandler() {
            @Override
            public void onEvent(JobListEvent event) {
                Log.debug("########## RECEIVING JobList EVENT: " + event.getAction());
                // Only the REFRESH action reloads; the reload starts at row zero whatever page was
                // shown.
                if ("REFRESH".equals(event.getAction())) {
                    doInitalPageFromServer();
                }
            }
        });

        view.getFilterSession().addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // Toggling the session checkbox reloads from the first row with the new value.
                filterSession = event.getValue();
                doInitalPageFromServer();
            }
        });
        
        view.getSelectAllJobs().addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                setSelectedAllJobs(event.getValue());
            }
        });
        
        
        view.getJobsFilterButton().addClickHandler(new ClickHandler() {            
            @Override
            public void onClick(ClickEvent event) {
                view.showJobsFilterDialog(true);
            }
        });
        
        view.getJobsFilterApplyButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Apply and Remove differ only in the flag: both close the dialog and reload from
                // row zero, with or without the panel criteria.
                doSearchWithFilter(true);
            }
        });
        
        view.getJobsFilterRemoveButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                doSearchWithFilter(false);
            }
        });
        
        view.getJobsFilterCloseButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                view.showJobsFilterDialog(false);
            }
        });
        
        
        // Deletion goes remove handler, then confirmation, then POST, so nothing is sent before
        // the user accepts.
        view.getRemoveSelectedJobsButton().addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                doRemoveSelectedJobs();
            }
        });
        

    }

    
    

    
    
    /**
     * Sets the filter flag before the reload, because tableViewChanged reads jobsFitler to decide
     * whether to build a filter string.
     */
    private void doSearchWithFilter(boolean fitler) {
        enableJobsFilter(fitler);
        view.showJobsFilterDialog(false);
        doInitalPageFromServer();
    }

    private void enableJobsFilter(boolean fitler) {
        jobsFitler = fitler;
        view.setFilterIsActive(fitler);
    }

    private void setSelectedAllJobs(boolean selected) {
        // Acts only on the jobs of the page now loaded. With no page or an empty one it returns
        // early and the table is not redrawn.
        List<Job> jobs = jobsPageHandler.getCurrentJobs();
        if (jobs == null) {
            return;
        }
        int size = jobs.size();
        if (size < 1) {
            return;
        }
        
        for (Job job : jobs) {
            job.setSelected(selected);
        }
        
        // Selection is a property on the job objects, so the table must be redrawn to show the new
        // checkboxes.
        view.redrawTable();
        
    }

    private void doRemoveSelectedJobs() {
        List<Job> selectedJobs = jobsPageHandler.getSelectedJobs();
        // A null or empty selection shows an information message and sends no request.
        if (selectedJobs == null || selectedJobs.size() < 1) {
            MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("No jobs selected", "Please select some jobs.");
        } else {
            doDeleteJobs(selectedJobs);
        }
    }

    private void doDeleteJobs(final List<Job> jobs) {
        
        
        // The count sets the wording: one job gives "remove 1 job ?" and three give "remove 3 jobs
        // ?". Cancel does nothing, and the list is kept only for the OK path.
        MessageDialogHandlerFactory.getConfirmHandler().showConfirmMessage("Are you sure you want to remove " + jobs.size() + " job" + ((jobs.size() > 1) ? ("s") : "") + " ?", new MessageConfirmDialogCallback() {
            
            @Override
            public void onOk() {
                doRealDeleteJobs(jobs);
            }
            
            @Override
            public void onCancel() {
                // nothing to do
            }
        });
        
        
        

    }
    
    /**
     * Sends one form-encoded POST with all ids in a JOB_IDS field, so the server gets a single
     * request for many jobs.
     */
    private void doRealDeleteJobs(List<Job> jobs) {
        String url = UwsURLBuilder.buildRemoveJobs(tapContext);
        final UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
        String data = getJobsToDeleteDataRequest(jobs);
        builder.setHeader("Content-type", "application/x-www-form-urlencoded");
        
        try {
            builder.sendRequest(data, new RequestCallback() {

                @Override
                public void onResponseReceived(Request request, Response response) {
                    // Any status but 200 is parsed as a TAP error document from the body and shown
                    // in the UWS error dialog.
                    if (200 != response.getStatusCode()) {
                        UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
                        UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
                    } else {
                        // On success only the select-all control is cleared; this method does not
                        // reload the table itself.
                        view.clearSelectedAllJobs();
                    }
                }

                @Override
                public void onError(Request request, Throwable exception) {
                    // onError covers failures during the exchange, while the catch below covers
                    // sendRequest refusing to send at all; both show the same dialog title.
                    Log.info("Delete jobs response error: " + exception.getMessage());
                    MessageDialogHandlerFactory.getErrorHandler().showMessage("Error deleting multiple jobs", exception.getMessage());
                }
                
            } );
        } catch (RequestException e) {
            Log.error("Error deleting jobs" + e.getMessage());
            MessageDialogHandlerFactory.getErrorHandler().showMessage("Error deleting multiple jobs", e.getMessage());
        }
    }  
    /**
     * Builds a comma-joined id list: ids 17 and 18 give "JOB_IDS=17,18", one id gives
     * "JOB_IDS=17", an empty list gives "JOB_IDS=" and a null list gives null.
     */
    private String getJobsToDeleteDataRequest(List<Job> jobs) {
        if (jobs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("JOB_IDS=");
        boolean firstTime = true;
        for (Job job:jobs) {
            // The flag puts a comma before every id except the first, so the list has no leading
            // or trailing comma.
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(',');
            }
            sb.append(job.getId());
        }
        
        return sb.toString();
    }

    /**
     * Downloads by pointing the current window at the results URL; the avoid-encoding option
     * reaches the URL only for votable, for example "VOTable" with the option set sends true and
     * "csv" sends false.
     */
    private void doDownloadResults(Job job, String format) {
        boolean avoidEncodingParam = false;
        
        if (format.equalsIgnoreCase("votable")) {
            avoidEncodingParam = avoidContentEncoding;
        }
        
        String url = UwsURLBuilder.buildGetJobResults(tapContext, job.getId(), job.getResultId(), format, avoidEncodingParam);
        // "_self" loads the URL in the same window, so the browser handles the download response.
        Window.open(url, "_self", "");
    }

    /**
     * Posts a job request to the given URL and, on status 200, parses the returned XML as an
     * extended job and hands it to the callback. The fade message is set before sending, so it
     * appears even when the request then fails.
     */
    public void doSubmitAsyncJob(String url, String data, final JobLauncherCallback jobLauncherCallback) {

        final UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
        builder.setHeader("Content-type", "application/x-www-form-urlencoded");
        view.getJobsResultsTableView().setFadeMessage("Job launched...");
        
        try {
            builder.sendRequest(data, new RequestCallback() {

                @Override
                public void onResponseReceived(Request request, Response response) {
                    // Failed responses show the parsed error dialog and the callback is not
                    // called.
                    if (200 != response.getStatusCode()) {
                        UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
                        UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
                    } else {

                        String xml = response.getText();

                        TapJob job;
                        job = (TapJob)UwsXmlParserHandlerFactory.getHandler().parseJobExtended(xml);
                                                
                        // A null callback is allowed; the job is then parsed and dropped.
                        if (jobLauncherCallback != null) {
                            jobLauncherCallback.jobLaunched(job);
                        }
                    }
                }

                // Transport errors and send failures are only logged, with no dialog, unlike job
                // deletion.
                @Override
                public void onError(Request request, Throwable exception) {
                    Log.error(exception.getMessage());
                    Log.error("Error executing async job.");
                }
            });
        } catch (RequestException e) {
            Log.error(e.getMessage());
            Log.error("Error executing async job.");
        } catch (Throwable e) {
            Log.error(e.getMessage());
            Log.error("Error executing async job.");
        }

    }

    /**
     * Convenience form that sends no request body.
     */
    public void doSubmitAsyncJob(String url, JobLauncherCallback jobLauncherCallback) {
        doSubmitAsyncJob(url, null, jobLauncherCallback);
    }

  
    // =================================================================
    // ================================================ EVENTS HANDLER
    class JobPresenterEventsHandler implements EventHandler {

        private JobPresenter jobPresenter;

        JobPresenterEventsHandler(JobPresenter jobPresenter) {
            this.jobPresenter = jobPresenter;
        }

        @Override
        public boolean handleEvent(EventItem eventItem) {
            int eventType = eventItem.getEventType();
            switch (eventType) {
                case 100:
                    // reload from the server when on the first page, otherwise only redraw
                    if (currentIndex == 0) {
                        jobPresenter.doInitalPageFromServer();
                    } else {
                        jobPresenter.view.requestRedrawEvent(currentIndex, TapConstants.DEFAULT_RESULTS_PAGE_SIZE);
                    }
                    // Returning true tells the manager the event was handled, for each managed
                    // type; any other type drops to the false return.
                    return true;
                case 101:
                    // This type always reloads from row zero whatever page is shown, unlike the
                    // type above.
                    jobPresenter.doInitalPageFromServer();
                    return true;
                case 102:
                    // Redraws at the remembered start row with the default page size from
                    // TapConstants, with no first-page reload.
                    jobPresenter.view.requestRedrawEvent(currentIndex, TapConstants.DEFAULT_RESULTS_PAGE_SIZE);

                    return true;
            }
            
            return false;
        }

        @Override
        public int[] getHandledEventTypes() {
            return MANAGED_EVENT_TYPES;
        }

        @Override
        public String getDescription() {
            return "Jobs updated";
        }

    }

    
    //===================================================================
    //==================================================== DATA REQUESTS
    
    void doInitalPageFromServer() {
        tableViewChanged(0, pageSize);
    }

    @Override
    public boolean tableViewChanged(int start, int size) {
        // Recorded before the fetch so the events handler knows which page is shown even while
        // this request is pending.
        currentIndex = start;
        
        // filter by session parameter
        boolean filterBySession = false;
        // The session restriction is sent only when the flag is set and nobody is logged in, so a
        // logged user never gets it even if filterSession is true.
        if (filterSession) {
            if (!UserStatus.isUserLogged()) {
                filterBySession = true;
            }
        }
        
        String order = getSelectedJobsSearchOrder();
        String jobsFilter = null;
        // The filter string is built from the search panel at fetch time, so later panel edits
        // take effect only on the next fetch with the filter on.
        if (jobsFitler) {
            jobsFilter = AdmUtils.createJobsFilter(view.getJobsSearchPanel());
        }
        
        return jobsResultsTablePresenter.fetchData(start, size, order, jobsFilter, filterBySession);
        
    }
    
    
    // =================================================================
    // ================================================ POPUP FUNCTIONS

    private void doLaunchSamp(Job job) {

        // The result URL is adjusted, then converted to HTTPS, before being sent by SAMP.
        String jobUrl = job.getResultUrl();
        
        // A URL ending in "/results/" gets "result" appended, giving ".../results/result"; a null
        // URL is passed on unchanged.
        if (jobUrl != null && jobUrl.endsWith("/results/")) {
            jobUrl = jobUrl + "result";
        }

        String url = TapUtils.convertToHttps(jobUrl);

        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("URL", url);
        treeMap.put("TABLEID", job.getId());

        // SAMP needs a non-empty table name, so a blank or whitespace-only job name is replaced by
        // appid and id, for example appid "x" and job 17 give "x-17".
        if (job.getName() != null && !job.getName().trim().isEmpty()) {
            treeMap.put("TABLENAME", job.getName());
        } else {
            // table name can not be empty
            treeMap.put("TABLENAME", appid + "-" + job.getId());
        }
        EsdcSampEvent gacsSampEvent = new EsdcSampEvent(treeMap);

        // The event is fired only for votable output; for other formats it is built and dropped
        // without a message.
        if (job.getDataOutputFormat() == UwsConstants.OutputFormat.votable) {
            gacsSampEvent.setAction("load.votable");
            eventBus.fireEvent(gacsSampEvent);
        }

    }


    @Override
    public void jobItemdelete(Job job) {

    }

    @Override
    public void jobItemShowResults(Job job) {
        // Showing results, uploading, showing ADQL and datalink are all handed off as JobEvents on
        // the bus, told apart only by their action string.
        JobEvent jobEvent = new JobEvent(job, "Display results");
        eventBus.fireEvent(jobEvent);
    }

    @Override
    public void jobItemLaunchSamp(Job job) {
        doLaunchSamp(job);
    }

    @Override
    public void jobItemUploadResults(Job job) {
        JobEvent jobEvent = new JobEvent(job, "Upload results");
        eventBus.fireEvent(jobEvent);

    }

    @Override
    public void jobItemDownloadResults(Job job) {
        doDownloadResults(job, view.getDownloadFormat());
    }

    @Override
    public void jobItemShowAdql(Job job) {
        JobEvent jobEvent = new JobEvent(job, "Show ADQL");
        eventBus.fireEvent(jobEvent);
    }

    @Override
    public void jobItemShowError(Job job) {

        // The message is passed through the length fixer before display, and the dialog title for
        // job 17 reads "JOB 17 ERROR".
        String errorMsg = job.getMessage();
        String fixedMsg = UwsErrorMessageParser.fixErrorMessageLength(errorMsg, true);
        String title = "JOB " + job.getId() + " ERROR";
        UwsErrorMsgItem errMsgItem = UwsErrorMessageParser.handle(new String[] {title, fixedMsg}, job);
        UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errMsgItem);   
        
    }

    @Override
    public void jobItemShowSummary(Job job) {
        String title;
        // External TAP jobs get the "EXT TAP JOB " prefix, otherwise "JOB "; the status text
        // follows, so job 17 gives "JOB 17 " plus its status string.
        if (job instanceof TapJob && ((TapJob)job).isExternalTap()) {
            title = "EXT TAP JOB " + job.getId() + " " + UwsUtils.getJobStatusAsString(job);
        } else {
            title = "JOB " + job.getId() + " " + UwsUtils.getJobStatusAsString(job);
        }
        // The summary is formatted through TapUtils and shown in a plain OK dialog.
        String message = TapUtils.getJobFormattedSummary((TapJob)job);
        MessageDialogHandlerFactory.getOkMessageHandler().showMessage(title, message);
    }


    @Override
    public void jobItemSendToVOSpace(Job job) {
        sendToVOSpacePresenter.startSendToVOSpace(job);
    }


    @Override
    public void jobInfo(Job job) {

        jobDetailsPresenter.doShowDetails(job.getId());
    }


    @Override
    public void jobItemEditJobName(Job job) {
       
        // This local shadows the view field, which is why the dialog is fetched through this.view.
        JobChangeNameView view = this.view.getJobChangeNameView();
        String name = job.getName();
        // A null or empty name is replaced by the job id, so the edit dialog never opens with a
        // blank field.
        if (name == null || "".equals(name)) {
            name = job.getId();
        }
        
        view.setJobData(job.getId(), name);
        // The dialog is centred before it is shown so it opens in the middle of the window.
        view.center();
        view.show();
        
    }

    @Override
    public void jobItemDatalink(Job job) {
        
        JobEvent jobEvent = new JobEvent(job, "Datalink");
        eventBus.fireEvent(jobEvent);
    }

    /**
     * Builds the server order string: with no sort id it gives "CREATION_TIME:DESC", otherwise id
     * plus ":ASC" or ":DESC", so id X ascending gives "X:ASC".
     */
    private String getSelectedJobsSearchOrder() {
        if ((sortJobsSearchColumnId == null) || ("".equals(sortJobsSearchColumnId))) {
            return "CREATION_TIME:DESC";
        }
        
        return sortJobsSearchColumnId + ((sortJobsSearchAscending)?(":ASC"):(":DESC"));
    }

    @Override
    public void tableViewSortChanged(String columnName, boolean ascending, String columnSortId) {
        // Column ids match without case; if both id and direction are unchanged, no request is
        // made. The first sort always passes, since equalsIgnoreCase with a null stored id is
        // false.
        if (columnSortId.equalsIgnoreCase(sortJobsSearchColumnId) && (ascending == sortJobsSearchAscending)) {
            return;
        }
        
        // changed, refresh jobs search page
        sortJobsSearchColumnName = columnName;
        sortJobsSearchAscending = ascending;
        sortJobsSearchColumnId = columnSortId;
        
        // A new sort reloads from row zero rather than keeping the current page.
        doInitalPageFromServer();
    }

    

}
