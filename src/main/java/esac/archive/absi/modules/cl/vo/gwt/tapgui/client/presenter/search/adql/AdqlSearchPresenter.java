package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TableDataPerService;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.statistics.StatsTableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLauncherCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobPresenterFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TablesLoaderChecker;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventItem;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventsManager;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.DialogCrossMatchFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.DialogEditUserTableFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.DialogUploadUserTableFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ListFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapTreeEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapTreeEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDeleteDialogCallback;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobListEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.LoginEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.ShareEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.TableEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobListEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.LoginEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.TableEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to contain the ADQL query search functionality of the TapClient.
 */
public class AdqlSearchPresenter implements TablesLoaderChecker.TablesLoaderCheckerHandler{
	

	/** Event types to be managed (table events) */
	private static final int[] MANAGED_TABLES_EVENT_TYPES = new int[]{
		TapConstants.TABLE_CREATED_EVENT,
		TapConstants.TABLE_REMOVED_EVENT,
		TapConstants.TABLE_UPDATED_EVENT
	};

	/**
	 * Events manager for the tables
	 */
	class TablesEventsHandler implements EventHandler
	{
		/** Associated presenter */
		private AdqlSearchPresenter adqlSearchPresenter;
		
		/**
		 * 
		 * @param adqlSearchPresenter the presenter that this handler will manage events for
		 */
		TablesEventsHandler(AdqlSearchPresenter adqlSearchPresenter)
		{
			this.adqlSearchPresenter = adqlSearchPresenter;
		}
		
		/**
		 * Event handler 
		 */
		public boolean handleEvent(EventItem eventItem) 
		{
			adqlSearchPresenter.initTablesLoading();
			return true;
		}

		/**
		 * @return the type of the events this handler knows about
		 */
		public int[] getHandledEventTypes()  
		{
			return MANAGED_TABLES_EVENT_TYPES;
		}

		/**
		 * Returns handler description   
		 */
		public String getDescription()
		{
			return "Tables updated";
		}
	}
	
	
	/**
	 * Interface view for the ADQL search panel.
	 * 
	 */
	public interface View {
		
		/**
		 * 
		 * @return the handler for the query submission button
		 */
		HasClickHandlers getSubmitButton();
		
		/**
		 * @return the tree panel view
		 */
		public TableTreePresenter.View  getTableTreePanelView();
		
		/**
		 * @return the job panel view
		 */
		public JobPresenter.View getJobPanelView(); 
		
		/**
		 * @return the query panel view
		 */
		public QueryPresenter.View getQueryPanelView(); 
		
		/**
		 * @return the job datalink dialog view
		 */
		public DatalinkPresenter.View getJobDatalinkDialog();

		
		
		/**
		 * Sets the query string
		 * 
		 * @param query
		 */
		public void setQuery(String query);				
		
		/**
		 * Shows the cross-match dialog 
		 */
		public void doShowDialogCrossMatch();
		
		/**
		 * Shows the upload user table dialog 
		 */
		public void doShowDialogUploadUserTable();

		/**
		 * Shows the datalink dialog 
		 */
		public void doShowDialogDatalink();
		
		/**
		 * Shows the edit user table dialog 
		 * 
		 * @param selectedTables
		 * @param allTables
		 */
		void doShowDialogEditUserTable(List<String> selectedTables, TableData allTables);
		
		/**
		 * 
		 * @return the function interface implementation of the cross match dialog 
		 */
		public DialogCrossMatchFunctions getCrossMatchDialogFunctions();

		/**
		 * 
		 * @return the function interface implementation of the upload user table dialog 
		 */
		public DialogUploadUserTableFunctions getUploadUserTableDialogFunctions();

		/**
		 * 
		 * @return the function interface implementation of the edit user table dialog 
		 */
		public DialogEditUserTableFunctions getEditUserTableDialogFunctions();
		
		/**
		 * 
		 * @return the view of the VOSpace file selector dialog 
		 */
		public SendToVOSpacePresenter.View getSendToVOSpaceView();
		
		
		
		/**
		 * Refresh the query editor
		 */
		void refreshEditor();
	}
		
	// VARIABLES ---------------------------------------------------------
	
	/** Query history */
	ArrayList<String> queryHistory = new ArrayList<String>();

	/** To manage events subscription/publication */
	private EventBus eventBus;
	
	/** Tree panel */
	private TableTreePresenter tableTreePresenter;
	
	/** Job panel */
	private JobPresenter jobPresenter;
	
	/** Query panel */
	private QueryPresenter queryPresenter;
	
	/** Crossmatch dialog */
	private CrossMatchPresenter crossMatchPresenter;

	/** Upload user table dialog */
	private UploadUserTablePresenter uploadUserTablePresenter;

	/** Edit user table dialog */
	private EditUserTablePresenter editUserTablePresenter;
	
	/** VOSpace dialog */
	private SendToVOSpacePresenter sendToVOSpacePresenter;

	/** Job datalink dialog */
	private DatalinkPresenter datalinkPresenter;

	
	/** View */
	private View view;
	
	/** Boolean to for login checking basic functionality */
	private boolean doLoginCheck = true;
	
	/** Tables data object */
	private TableData tableData;
	
	/** Statistics data object */
	private StatsTableData statsTableData;

	/** Shared data for login events */
	private ShareData sharedData;

	/** Number of pending table removals */
	private int removalCounter;
	
	/** Application id */
	private String appid;
	
	/** TAP Url */
	private String tapContext;

	/** Data server Url */
	private String dataServerUrl;
	
	/** Application version */
	private String appVersion;

	/** GWT base id */
	private String gwtBaseId;

	/** Table loaders for the user tables to edit */
	private TablesLoaderChecker editTablesLoader;

	/** To handle schema restrictions */
	private TableRestrictionsHandler tableRestrictionsHandler;
	
	/** Avoid content encoding or not sending the zip option in tap query*/
	private boolean avoidContentEncoding;
	
	
	



	// CONSTRUCTOR  ------------------------------------------------------

	/**
	 * Constructor method
	 * 
	 * @param gwtBaseId
	 * @param appid
	 * @param tapContext
	 * @param dataServerUrl
	 * @param appVersion
	 * @param eventBus
	 * @param view
	 * @param tableData
	 * @param sharedData
	 * @param tableRestrictionsHandler
	 * @param treeActions
	 * @param avoidContentEncoding
	 * @param datalinkExtraConditionsHandler
	 */
	public AdqlSearchPresenter(
		String gwtBaseId, 
		String appid, 
		String tapContext, 
		String dataServerUrl, 
		String appVersion, 
		EventBus eventBus,
		View view, 
		TableData tableData, 
		ShareData sharedData,
		TableRestrictionsHandler tableRestrictionsHandler,
		List<TreeAction> treeActions,
		boolean avoidContentEncoding,
		DatalinkExtraConditionsHandler datalinkExtraConditionsHandler
	)
	{
		this.appid = appid;
		this.gwtBaseId = gwtBaseId;
		this.tapContext = tapContext;
		this.appVersion = appVersion;
		this.eventBus = eventBus;
		this.view = view;
		this.tableData = tableData;
		this.sharedData = sharedData;
		this.tableRestrictionsHandler = tableRestrictionsHandler;
		this.avoidContentEncoding = avoidContentEncoding;
		
		// The loader reports back through tablesLoadedCheckerReady, because this presenter is
		// passed as its handler.
		this.editTablesLoader = new TablesLoaderChecker(this, tableData);
		
		// The view's dialog function objects are cast to the child presenters' View types. The
		// view must therefore return objects that implement those interfaces, or construction
		// fails with ClassCastException.
		initChildPresenters(	
			appid, 
			tapContext, 
			dataServerUrl, 
			appVersion, 
			treeActions, 
			datalinkExtraConditionsHandler
		);
		
		// The listeners are added only after initChildPresenters, because datalinkPresenter and
		// crossMatchPresenter are still null before it runs.
		this.tableData.addTableColumnsListener(datalinkPresenter); 
		this.tableData.addTableListener(crossMatchPresenter);
		
		// bind is called after the child presenters exist, because its handlers use
		// tableTreePresenter and the query panel view.
		bind();
		// Subscribe for table events
		EventsManager eventsManager = EventsManager.getEventsManager(this.tapContext, this.eventBus);
		// Any of the table event types in MANAGED_TABLES_EVENT_TYPES then triggers
		// initTablesLoading.
		TablesEventsHandler eventsHandler = new TablesEventsHandler(this);
		eventsManager.registerHandler(eventsHandler);
	}

	/**
	 * 
	 * @param tapContext
	 * @param dataServerUrl
	 * @param treeActions 
	 * @param datalinkExtraConditionsHandler 
	 */
	private void initChildPresenters(String appid, String tapContext, String dataServerUrl, String appVersion, List<TreeAction> treeActions, DatalinkExtraConditionsHandler datalinkExtraConditionsHandler)
	{
		// A single TableDataPerService instance is shared by the tree and query presenters, so
		// both work on the same per-service table data.
		TableDataPerService tableDataPerService = new TableDataPerService(tableData);
		// Tree
		this.tableTreePresenter  = 
			new TableTreePresenter(
				gwtBaseId, 
				appid, 
				tapContext, 
				eventBus, 
				view.getTableTreePanelView(), 
				sharedData, 
				tableRestrictionsHandler, 
				treeActions,
				tableDataPerService
			);
		// VOSpace
		this.sendToVOSpacePresenter  = new SendToVOSpacePresenter(tapContext, eventBus, view.getSendToVOSpaceView());
		// Datalink
		this.datalinkPresenter  = new DatalinkPresenter(
			tapContext, 
			dataServerUrl, 
			eventBus, 
			view.getJobDatalinkDialog(),
			tableData,
			datalinkExtraConditionsHandler
		);
		// Job 
		this.jobPresenter =    
			JobPresenterFactory.getHandler().create(
				appid, 
				tapContext, 
				eventBus, 
				view.getJobPanelView(),
				sendToVOSpacePresenter,
				avoidContentEncoding
			);
		
		this.queryPresenter = new QueryPresenter(appid, tapContext, eventBus, view.getQueryPanelView(), tableDataPerService); 
		// Crossmatch
		this.crossMatchPresenter  =  
			new CrossMatchPresenter(
				tapContext, 
				appVersion, 
				gwtBaseId,  
				jobPresenter,
				(CrossMatchPresenter.View) view.getCrossMatchDialogFunctions(), 
				tableData
			);

		// Upload user table
		this.uploadUserTablePresenter  = 
			new UploadUserTablePresenter(
				tapContext, 
				eventBus, 
				(UploadUserTablePresenter.View) view.getUploadUserTableDialogFunctions()
			);
		
		// Edit user table dialog
		this.editUserTablePresenter  = new EditUserTablePresenter(tapContext, (EditUserTablePresenter.View) view.getEditUserTableDialogFunctions());
	}
		
	/**
	 * Initialises tables loading
	 */
	private void initTablesLoading()
	{
		// Tree actions are disabled only when the shared data asks for loading from the server.
		// Otherwise nothing changes.
		if(sharedData.doLoadDataFromServer()){
			tableTreePresenter.enableActions(false);
		}		
	}

	/**
	 * Bind buttons and boxes
	 */
	private void bind() {

		// Both JobEvent handlers receive every JobEvent. Each one filters on its own action
		// string.
		eventBus.addHandler(JobEvent.TYPE, 
				new JobEventHandler() {
			@Override
			public void onEvent(JobEvent event) {
				if(event.getAction().equals("Upload results")){
					Log.debug("########## RECEIVING JOB EVENT: "+event.getAction());
					// The upload dialog is prefilled from the finished job. The format is fixed to
					// the job's output format and cannot be edited.
					view.getUploadUserTableDialogFunctions().setJobId(event.getJob().getId()); 
					view.getUploadUserTableDialogFunctions().setFormat(event.getJob().getDataOutputFormat()); 
					view.getUploadUserTableDialogFunctions().setAllowFormatEdit(false);
					// The event's job must be a TapJob, otherwise this cast throws
					// ClassCastException.
					TapJob job = ((TapJob) event.getJob());
					view.getUploadUserTableDialogFunctions().setTableName(getSuitableTableName(UwsUtils.getJobAlias(job)));
					// The table description records the job's ADQL query.
					view.getUploadUserTableDialogFunctions().setTableDesc("Created from query:\n"+job.getAdql());
					view.doShowDialogUploadUserTable();
				}
			}
		});
		
		eventBus.addHandler(JobEvent.TYPE, 
				new JobEventHandler() {
			@Override
			public void onEvent(JobEvent event) {
				if(event.getAction().equals("Datalink")){
					Log.debug("########## RECEIVING JOB EVENT: "+event.getAction());
					view.doShowDialogDatalink();
				}
			}
		});
		
		eventBus.addHandler(TableEvent.TYPE, 
				new TableEventHandler() {
			@Override
			public void onEvent(TableEvent event) {
				if(event.getAction().equals("Datalink")){
					Log.debug("########## RECEIVING TABLE EVENT: "+event.getAction());
					view.doShowDialogDatalink();
				}
			}
		});
		

		
		eventBus.addHandler(LoginEvent.TYPE, 
				new LoginEventHandler() {
			@Override
			public void onEvent(LoginEvent event) {
				initTablesLoading();
			}
		});
		
		eventBus.addHandler(JobListEvent.TYPE, 
				new JobListEventHandler() {
			@Override
			public void onEvent(JobListEvent event) {
				initTablesLoading();
			}
		});
		
		
		
		// Job button
		// Click button to submit 
		view.getQueryPanelView().getSubmitButton().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				submitJob();
			}
		});

		eventBus.addHandler(TapTreeEvent.TYPE, 
				new TapTreeEventHandler() {
			@Override
			public void onEvent(TapTreeEvent event) {
				
				// When doLoginCheck is set, no tree action runs for a user who is not logged in.
				// Only the message is shown.
				if (doLoginCheck && ! UserStatus.isUserLogged()) {
					MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
							"User not logged-in.",
							"You are not allowed to execute this functionality until you are logged-in.<br/><br/>" +
							"Please, press <b>'Sign in'</b> link.<br/><br/>");

					return;
				}
				
				// Tree action codes: 0 cross-match, 1 upload, 2 delete, 3 edit, 4 share. Any other
				// code is ignored.
				switch (event.getAction()) {
				case TapTreeEvent.ACTION_XMATCH: // cross-match
					view.doShowDialogCrossMatch();
					
					break;
				case TapTreeEvent.ACTION_UPLOAD: // upload table
					uploadTable();

					break;
				case TapTreeEvent.ACTION_REMOVE: // delete tables
					deleteSelectedUserTables();
					
					break;
				case TapTreeEvent.ACTION_EDIT: // edit tables
					editSelectedUserTable();
					
					break;
				case TapTreeEvent.ACTION_SHARE: // share tables
					shareSelectedUserTable();
					
					break;
				default:
					break;
				}				
			}
		});
		
	}
	
	/**
	 * Submit an async job
	 */
	private void submitJob() 
	{
		// The selected service may be the own TAP context. The overload below maps that case to
		// the standard service.
		String extTapUrl = tableTreePresenter.getSelectedTapService();
		String jobName = view.getQueryPanelView().getJobName();
		// A job submitted from the button has an empty description and no launcher callback.
		String jobDesc = "";
		String query = view.getQueryPanelView().getAdqlQuery();
		UwsConstants.OutputFormat outputFormat = getOutputFormat();
		submitJob(extTapUrl,jobName,jobDesc,query,outputFormat,null);
	}
	
	/**
	 * Submit an async job
	 * 
	 * @param extTapUrl external service url (if the standard one is used, it can be null)
	 * @param jobName
	 * @param jobDesc
	 * @param query
	 * @param outputFormat
	 * @param jobLauncherCallback
	 */
	public void submitJob(
		String extTapUrl, 
		String jobName, 
		String jobDesc, 
		String query, 
		UwsConstants.OutputFormat outputFormat,
		JobLauncherCallback jobLauncherCallback
	) 
	{
		// The request URL is always built from tapContext. An external service is passed only
		// inside the request data.
		String url = TapURLBuilder.buildCreateAsyncQueryUrl(this.tapContext);
		// A selected service equal to the own TAP context is sent as an empty external URL, so the
		// job is built as one for the standard service. Any other value, including null, is passed
		// on unchanged.
		if(this.tapContext.equals(extTapUrl)){
			extTapUrl = "";
		}
		String data = TapURLBuilder.buildCreateAsyncQueryData(jobName, jobDesc, query, outputFormat, appVersion, extTapUrl);
		Log.info("ADQL url: " + url + "  Data: "+data);
		jobPresenter.doSubmitAsyncJob(url, data, jobLauncherCallback);
	}
	
	/**
	 * Open upload table dialog
	 */
	private void uploadTable() 
	{
		// An upload from disk has no job id, and unlike an upload of job results, its format can
		// be edited.
		view.getUploadUserTableDialogFunctions().setJobId(null); 
		view.getUploadUserTableDialogFunctions().setTableDesc("Uploaded from disk"); 
		view.getUploadUserTableDialogFunctions().setAllowFormatEdit(true);
		view.doShowDialogUploadUserTable();
	}

	/**
	 * Get selsected output format 
	 */
	private UwsConstants.OutputFormat getOutputFormat() 
	{
		ListFunctions list = view.getQueryPanelView().getOutputFormatList();
		// valueOf throws IllegalArgumentException unless the selected item text matches an
		// OutputFormat constant name exactly, case included.
		return UwsConstants.OutputFormat.valueOf(list.getItemText(list.getSelectedIndex()));
	}

	/**
	 * Suitable table name
	 * @param jobAlias
	 * @return
	 */
	private String getSuitableTableName(String jobAlias) {
		// Lowercases the alias and turns every whitespace character into an underscore. For
		// example, "My Job 1" becomes "my_job_1". The alias must not be empty, because charAt(0)
		// throws on an empty string.
		String table = jobAlias.toLowerCase().replaceAll("\\s", "_");
		// A name starting with a digit gets a leading "t". For example, "2 stars" becomes
		// "t2_stars".
		if(Character.isDigit(table.charAt(0))){
			return "t"+table;
		}
		return table;
	}
	
	// ---------------------------------------------------------------------
	// DELETE TABLE FUNCTIONALITY
	// ---------------------------------------------------------------------

	/**
	 * Remove the selected user tables
	 */
	private void deleteSelectedUserTables() 
	{
		// While removalCounter is above zero, some removal requests from the last batch have not
		// yet reported back, and a new batch is refused.
		if(removalCounter > 0){
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
					"Removal error", 
					"A removal process is running. Please, wait until the process is finished.<br/>");
			return;
		}

		final List<String> selectedTables = tableTreePresenter.getSelectedTables();
		
		if(selectedTables == null  || selectedTables.size() < 1){
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
					"Selection error", "No user tables selected to be removed.<br/>");
			return;
		}

		MessageConfirmDeleteDialogCallback callback = new MessageConfirmDeleteDialogCallback() 
		{
			@Override
			public void onOk(Object data) 
			{
				// A Boolean from the confirm dialog carries the force-removal choice. Any other
				// value means the removal is not forced.
				if(data instanceof Boolean){
					Boolean response = (Boolean) data;
					doSubmitDeleteTables(selectedTables, response.booleanValue());
				}else{
					doSubmitDeleteTables(selectedTables, false);
				}
			}
			
			@Override
			public void onCancel(Object data) {
			}
		};
		
		MessageDialogHandlerFactory
			.getConfirmHandler()
			.showConfirmDeleteMessage(
				"Are you sure you want to remove the selected tables?", 
				callback);
	}


	/**
	 * Remove the selected user tables
	 * 
	 * @param tablesToRemove
	 * @param forceRemoval
	 */
	public void doSubmitDeleteTables(List<String> tablesToRemove, boolean forceRemoval)
	{
		// The counter is set to the full batch size before any request is sent. GWT request
		// callbacks run asynchronously, so none can decrement it before this loop ends. For
		// example, deleting 3 tables sets it to 3, and it reaches 0 after the third response or
		// error.
		this.removalCounter = tablesToRemove.size();
		// Tree actions are disabled while the removal requests of this batch are pending.
		tableTreePresenter.enableActions(false);
		for(String table : tablesToRemove){
			// Earlier errors for this table are cleared in both the data model and the tree, so
			// only the outcome of this removal is shown.
			tableData.clearErrorAssociated(table);
			tableTreePresenter.clearErrorAssociated(table);
			
			String url = TapURLBuilder.buildRemoveUserTableBaseURL(this.tapContext);
			// One POST is sent per table, and each has its own callback bound to that table's
			// name.
			UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
			builder.setHeader("Content-type", "application/x-www-form-urlencoded");

			String postData = TapURLBuilder.buildRemoveUserTableRequestData(table, forceRemoval);
			
			try {
				Log.info("Sending request...");
				builder.sendRequest(postData, createTableRemovalResponseHandler(table));
			} catch (RequestException e1) {
				// If the request cannot be sent, the error is stored against the table instead of
				// being rethrown, and it counts down the pending removals like a response.
				UwsErrorMsgItem err = UwsErrorMessageParser.formatError("Removal error", e1);
				tableData.setErrorAssociatedToTable(table, err, e1);
				reloadIfNecessary();
			}
		}
	}


	/** 
	 * Table removal handler
	 * 
	 * @param table
	 */
	private RequestCallback createTableRemovalResponseHandler(final String table) {
		return new RequestCallback() 
		{
			public void onResponseReceived(Request request, Response response) {

				Log.info("Response received with Status Code = [" +response.getStatusCode() + "]");
				// A 200 status alone is not enough. A body containing "SERVICE ERROR" is also
				// handled as a failure and parsed as a TAP error message.
				if (response.getStatusCode() == 200 && ! response.getText().contains("SERVICE ERROR")) {
					tableData.clearErrorAssociated(table);
				} else {
					Log.info("Reponse from Upload servlet [HTTP STATUS CODE = " +response.getStatusCode() + "]");

					UwsErrorMsgItem msg = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
					tableData.setErrorAssociatedToTable(table, msg, null);
				}
				// Runs after both success and failure, so each response counts down the pending
				// removals exactly once.
				reloadIfNecessary();

			}
			public void onError(Request request, Throwable exception) {
				Log.info("Response error: " + exception.getMessage());
				UwsErrorMsgItem err = UwsErrorMessageParser.formatError("Removal error", exception);
				
				tableData.setErrorAssociatedToTable(table, err, exception);
				// A transport error also counts down the pending removals, like a received
				// response.
				reloadIfNecessary();
				
			}
		};
	}

	/**
	 * Decrements the number of pending removal tasks; the last one reloads the tables.
	 */
	private void reloadIfNecessary(){
		// Decrements the pending-removal count. Once it is back to zero, the tables are reloaded
		// (the tree shows the removal errors and enables its actions again), and
		// deleteSelectedUserTables accepts a new batch.
		removalCounter--;
		if (removalCounter == 0) {
			initTablesLoading();
		}
	}


	// --------------------------------------------------------------------
	// EDIT TABLE FUNCTIONALITY 
	// --------------------------------------------------------------------

	/**
	 * Edit the selected user table
	 */
	private void editSelectedUserTable()
	{

		final List<String> selectedTables = tableTreePresenter.getSelectedTables();
		
		// A null or empty selection is rejected before any table info is loaded.
		if(selectedTables == null  || selectedTables.size() < 1){
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
					"Selection error", "No user tables selected to be edited.<br/>");
			return;
		}

		// Load tables info
		editTablesLoader.loadTables(selectedTables, null);
	}


	/**
	 * Shares a user table with somebody
	 */
	private void shareSelectedUserTable(){



		final List<String> selectedTables = tableTreePresenter.getSelectedTables();
		
		if(selectedTables == null || selectedTables.size() == 0){
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
					"Selection error", "No user tables selected to be shared.<br/>");
			return;
		}

		// Only a single table can be shared. Its fully qualified name is published as a
		// ShareEvent.
		if(selectedTables.size() != 1 ){
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage(
					"Selection error", "Select one single table to be shared.<br/>");
			return;
		}
		
		String fullQualifiedTableName = selectedTables.get(0);
 
		eventBus.fireEvent(new ShareEvent(fullQualifiedTableName));

	}



	public void tablesLoadedCheckerReady(List<String> selectedTables, Object extraData) 
	{
			// Called once the info for the selected tables is loaded. The edit dialog receives the
			// whole tableData together with the selection.
			view.doShowDialogEditUserTable(selectedTables, tableData);
	}


}
