/*
 * Drives the TAP search screen. The constructor reads its settings from the argument bundle and
 * fills in defaults for table data, shared data and the restrictions handler. It registers TAP
 * job, XML and error handlers in process-wide factories, builds the form and ADQL child
 * presenters, subscribes to the event bus, and then asks the service for its capabilities. A
 * search without a named TAP service runs synchronously against the local context. A search with a
 * named service is submitted as an async job and polled once a second until it finishes. Both
 * kinds of result open a new results tab whose table presenter fetches the rows.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.SearchRequestEvent;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.handlers.SearchRequestEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJobCreator;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysItem;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.CoordSysReferences;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results.TapJobResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results.TapSimpleResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.errors.UwsErrorMsgExtTapPatternIdNotFound;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.errors.UwsErrorMsgExtTapPatternTapExecSyntax;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml.TapJobXmlParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.view.TableView;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.DefaultTableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.AdqlSearchPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLauncherCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLoadedCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.SearchFormPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.HasSearchResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.MessageDisplayManager;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiArguments;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.QueryFormEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers.QueryFormEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.AdqlSearchPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.SearchFormPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.table.TableResultsAdqlViewer;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.table.TableResultsDataProvider;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json.JsonParserHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.Query;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.SearchInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobCreatorFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;

import java.util.List;
import java.util.Map;

public class TapGuiSearchPresenter {

	/**
	 * Zero-based tab index compared with the selected tab in the tab selection handler, so the
	 * ADQL editor is refreshed only when the second tab is shown.
	 */
	private static final int ADQL_TAB_PANEL = 1;

	private EventBus eventBus;
	private View view;
	//
	private AdqlSearchPresenter adqlSearchPresenter;
	private SearchFormPresenter searchFormPresenter;
	//
	private int pageSize;
	/**
	 * Together with pageSize, this is set only in the constructor from TapConstants defaults.
	 * pageSize goes to every table and results handler, while maxResults is passed only to the
	 * async job results handler.
	 */
	private int maxResults;
	private String appid;
	private String gwtBaseId;
	private String tapContext;
	private String dataServerUrl;
	private String appVersion;
	private TableData tableData;
	private ShareData sharedData;

	/**
	 * Handed unchanged to both async and sync results handlers, which use it to build cells for
	 * result rows.
	 */
	private Map<String, TableRowColumnDelegateHandler> queryResultsDelegatesMap;

	private TableRestrictionsHandler tableRestrictionsHandler;

	/**
	 * Forwarded to job download URLs, to coordinate-system and sync result URLs, and to the ADQL
	 * presenter. For sync downloads it is applied only when the chosen format is votable.
	 */
	private boolean avoidContentEncoding;
	
	/**
	 * Field assignment comes first, then defaults, global registrations and child presenters, then
	 * event binding, and last the capabilities request. The child presenters and handlers read
	 * fields set earlier in this sequence.
	 */
	public TapGuiSearchPresenter(
			String gwtBaseId,
			View view,
			TableSelectorHandler tableSelector,
			TapGuiArguments args){

		this.appid = args.getAppid();
		this.eventBus = args.getEventBus();

		this.view = view;
		//
		this.gwtBaseId = gwtBaseId;
		this.tapContext = args.getTapContext();
		this.dataServerUrl = args.getDataServerUrl();
		this.appVersion = args.getAppVersion();
		this.queryResultsDelegatesMap = args.getQueryResultsDelegatesMap();
		this.avoidContentEncoding = args.isAvoidContentEncoding();
		this.tableRestrictionsHandler = args.getTableRestrictionsHandler();

		DatalinkExtraConditionsHandler datalinkExtraConditionsHandler = args.getDatalinkExtraConditionsHandler();
		
		TapExternalLinkInfo tapExternalInfo = args.getTapExternalInfo();
		List<TreeAction> treeActions = args.getTreeActions() ;
		this.tableData = args.getTableData();
		// The default TableData is built with the restrictions handler exactly as the arguments
		// gave it; at this point it may still be null.
		if(tableData == null) {
			this.tableData = new TableData(this.tapContext, tapExternalInfo, null, this.tableRestrictionsHandler);
		}
		//
		this.sharedData = args.getShareData();
		// The default ShareData wraps the tableData resolved just above, so this check has to come
		// after the tableData default.
		if(sharedData == null) {
			this.sharedData = new ShareData(this.tapContext, tableData);
		}

		// Job creator
		JobCreatorFactory.setHandler (new TapJobCreator());
		// These factory setters are static, so every job created or parsed afterwards in the
		// application uses the TAP variants, not only this presenter's jobs.
		UwsXmlParserHandlerFactory.setHandler (
			new TapJobXmlParserHandler());

		this.pageSize = TapConstants.DEFAULT_RESULTS_PAGE_SIZE;
		this.maxResults = TapConstants.DEFAULT_RESULTS_ASYNC_MAX_NUMBER;

		// Re-reads the handler and substitutes DefaultTableRestrictionsHandler when none is
		// supplied. The child presenters below therefore never receive a null handler.
		this.tableRestrictionsHandler = args.getTableRestrictionsHandler();
		if(this.tableRestrictionsHandler == null) {
			this.tableRestrictionsHandler = new DefaultTableRestrictionsHandler();
		}

		// Both TAP-specific error message patterns are inserted at position 0 of the shared UWS
		// error parser.
		UwsErrorMessageParser.addHandler(new UwsErrorMsgExtTapPatternTapExecSyntax(), 0);
		UwsErrorMessageParser.addHandler(new UwsErrorMsgExtTapPatternIdNotFound(), 0);

		initChildPresenters(
				this.tableData,
				this.sharedData,
				this.tableRestrictionsHandler,
				tableSelector,
				treeActions,
				datalinkExtraConditionsHandler);
		//
		bind ();
		startUp();
	}

	/**
	 * Both children share the same TableData and restrictions handler. Only the form presenter
	 * gets the table selector, and only the ADQL presenter gets shared data, tree actions and the
	 * datalink handler; the ADQL presenter is later reused to submit async jobs.
	 */
	private void initChildPresenters( 
			TableData tableData,
			ShareData sharedData,
			TableRestrictionsHandler tableRestrictionsHandler,
			TableSelectorHandler tableSelector,
			List<TreeAction> treeActions,
			DatalinkExtraConditionsHandler datalinkExtraConditionsHandler
	) {

		//
		this.searchFormPresenter = new SearchFormPresenter(
				gwtBaseId,
				tapContext,
				eventBus,
				view.getSearchFormPanel(),
				tableData,
				tableRestrictionsHandler,
				tableSelector
				);
		//
		this.adqlSearchPresenter = new AdqlSearchPresenter(
			this.gwtBaseId,
			this.appid,
			this.tapContext,
			this.dataServerUrl,
			this.appVersion,
			this.eventBus,
			view.getAdqlSearchPanel(),
			tableData,
			sharedData,
			tableRestrictionsHandler,
			treeActions,
			avoidContentEncoding,
			datalinkExtraConditionsHandler);

	}

	/**
	 * Registers three event bus handlers and one tab selection handler. None of them is removed
	 * here, so they stay active for as long as the bus is alive.
	 */
	private void bind () {
		//
		eventBus.addHandler(JobEvent.TYPE, new JobEventHandler(){

			@Override
			public void onEvent(JobEvent event) {
				Log.debug("########## RECEIVING JOB EVENT: "+event.getAction());
				// Actions are matched by exact string, and any action other than these two is
				// ignored. The cast relies on the TapJobCreator registered in the constructor
				// producing TapJob instances.
				if(event.getAction().equals("Display results")){
					doDisplayAdqlJobResults ((TapJob) event.getJob());
				} else if(event.getAction().equals("Send to SAMP")){
					// Send_to_SAMP menu option
					MessageDisplayManager.showMessageDialog("Development interface. " +
							"SAMP communication not implemented yet.");
				}
			}

		});

		// Execute search handler
		eventBus.addHandler(SearchRequestEvent.TYPE, new SearchRequestEventHandler(){

			@Override
			public void doExecuteSearch(SearchRequestEvent event) {
				// Every search request, from any source on the bus, is routed through the
				// sync-or-async choice in doDisplaySimpleQueryResults.
				doDisplaySimpleQueryResults (event.getSearchInfo());
			}

		});

		// Query form handler
		eventBus.addHandler(QueryFormEvent.TYPE, new QueryFormEventHandler(){

			@Override
			public void onEvent(QueryFormEvent event) {
				Log.debug("########## SearchPresenter: RECEIVING QUERY FORM EVENT: " + event.getAction());
				// Actions other than these two cases fall through the switch without effect.
				switch (event.getAction()) {
				case SHOW_ADQL_QUERY_FORM:
					String query = event.getQuery();
					// Passes this presenter's own tapContext as the server, so the selection event
					// always targets the local service.
					showQuery(query, tapContext);
					break;
				case SHOW_BASIC_QUERY_FORM:
					view.doShowFormPanel();
					break;
				}
			}

		});

		//
		view.getTabs().addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				// The layout is forced before the editor refresh so that the editor is redrawn
				// inside a tab panel that has already been sized.
				if (event.getSelectedItem() == ADQL_TAB_PANEL) {
					view.getTabs().forceLayout();
					view.refreshAdqlEditor();
				}
			}
		});
		//
	}

	private void showQuery(
			String query,
			String tapServer) {
		// A null or blank server, or the literal text "null", falls back to tapContext. For
		// example, a job whose external TAP is null reopens its query against the local service.
		if(tapServer == null || tapServer.trim().isEmpty() || "null".equals(tapServer)) {
			TapGuiGraphicUtils.generateTapSelectionEvent(eventBus, this.tapContext);
		}
		else {
			TapGuiGraphicUtils.generateTapSelectionEvent(eventBus, tapServer);
		}
		// After the selection events, whose handlers clear the editor (see QueryPresenter).
		// A null query shows the ADQL panel without passing any text to it.
		if(query == null) {
			view.doShowAdqlSearchPanel();
		} else {
			view.doShowAdqlSearchPanel(query);
		}
	}

	/**
	 * Opens a results tab labelled with the job alias and the query text, and adds a viewer with
	 * ADQL and download actions. It then attaches a paged table backed by TapJobResultsHandler and
	 * starts the first fetch.
	 */
	private void doDisplayAdqlJobResults(
			final TapJob job) {
		Log.debug("##### Showing ADQL results: "+job.getId());
		//
		view.doShowResultsPanel();
		//
		HasSearchResult results = view.getSearchResults();
		//
		final String adqlQuery = TapUtils.extractQueryOnly(job.getAdql());
		// Captured so the ADQL button reselects the service the job ran on; a null value falls
		// back to tapContext in showQuery.
		final String extTap = job.getExternalTap();
		//
		int resultsTabIndex = results.addResultTab(UwsUtils.getJobAlias(job), adqlQuery);
		//
		final TableResultsAdqlViewer adqlViewer = new TableResultsAdqlViewer(
				this.gwtBaseId,
				view.getResultsExtraInfo());
		adqlViewer.getGoToADQLClickable().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				showQuery(adqlQuery, extTap);
			}
		});
		//
		//
		adqlViewer.getGoToDownloadClickable().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String format = adqlViewer.getSelectedFormat();
				// The URL is built from the job id, its result id and the format chosen at click
				// time, so changing the format later affects the next download. Opening it with
				// "_self" loads the download in the current window.
				String url = UwsURLBuilder.buildGetJobResults (
						tapContext,
						job.getId(),
						job.getResultId(),
						format,
						avoidContentEncoding);
				Window.open(url, "_self", "");
			}
		});

		TableResultsDataProvider resultsDataProvider = new TableResultsDataProvider();
		// Read after the tab is added and used to make widget ids unique. With gwtBaseId "tap-"
		// and counter 3, the table prefix is "tap-3-" and the element id is
		// "tap-TableView-table-3".
		int counter = results.getCurrentCounter();
		TableView table = new TableView(
				this.gwtBaseId + counter + "-",
				adqlViewer,
				resultsDataProvider,
				this.pageSize);
		table.getElement().setId(this.gwtBaseId + "TableView-table-" + counter);
		PageResultsHandler resultsHandler =
				new TapJobResultsHandler(this.tapContext, job, table, pageSize, maxResults, queryResultsDelegatesMap);

		TablePresenter presenter = new TablePresenter(eventBus, table, resultsHandler);
		results.addTableToResultTab(table, resultsTabIndex);
		// Data is fetched only after the table is placed in its tab.
		presenter.fetchData();
	}

	/**
	 * A null TAP service means a synchronous query on tapContext; any other value, including an
	 * empty string, goes through an async job.
	 */
	private void doDisplaySimpleQueryResults(
			SearchInfo searchInfo) {
		String tapService =  searchInfo.getTapService();
		if(tapService == null) {
			doDisplaySimpleQueryResultsSync (searchInfo);
		} else {
			launchExternalTapQueryAndDisplayResults(searchInfo);
		}
	}

	/**
	 * Only the first metadata query is used, and it must be a MetadataQuery. An empty list throws
	 * before any job is submitted.
	 */
	private void launchExternalTapQueryAndDisplayResults(SearchInfo searchInfo) {
		//
		List<Query> mdql = searchInfo.getMetadataQueryList();
		Query mdq = mdql.get(0);
		String queryParm = ((MetadataQuery)mdq).generateAdqlQuery();
		String query = TapUtils.extractQueryOnly(queryParm);
		//
		String tapService =  searchInfo.getTapService();
		//
		String jobName = "";
		String jobDesc = "";
		UwsConstants.OutputFormat outputFormat = UwsConstants.OutputFormat.json;
		adqlSearchPresenter.submitJob(
				tapService,
				jobName,
				jobDesc,
				query,
				outputFormat,
				new JobLauncherCallback() {
					
					@Override
					public void jobLaunched(TapJob job) {
						// The launched job's id is handed to the polling loop, which shows the
						// results once the job has finished.
						launchExternalTapWaitForFinish(job);
					}
				});

	}

	/**
	 * Each round reloads the job by id from tapContext. A finished job with status 4 is displayed,
	 * and any other finished job opens an error dialog with its summary. An unfinished job
	 * schedules another round one second later, with no limit on the number of rounds.
	 */
	private void launchExternalTapWaitForFinish(TapJob job ) {

		final String jobid = job.getId(); 
					UwsUtils.loadJob(tapContext, jobid,
							new JobLoadedCallback() {
						
						@Override							
						public void jobReceived(final Job job) {
							if(job.isFinished()) {
								// Status 4: finished successfully
								if (job.getStatus() == 4){
									doDisplayAdqlJobResults ((TapJob) job);
								} else {
									// Reached only when the job is finished but its status is not
									// 4, so an error summary is expected on the job.
									String error = job.getError().getErrorSummaryMessage();

									UwsErrorMsgItem errorMsgItem = new UwsErrorMsgItem(1000,new String[] {
											"JOB "+job.getId() + " ERROR", error });
									UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
								}
								//
							}
							else {
								// Poll again until the job finishes
								Timer timer = new Timer() {
									
									@Override
									public void run() {
										// Polls again using the freshly loaded job, and only its
										// id matters for the next load.
										launchExternalTapWaitForFinish ((TapJob)job);
									}
								};
								// One-shot delay of 1000 ms; each round schedules at most one
								// follow-up.
								timer.schedule(1000);
								
							}
						}

			});
	}

	/**
	 * Shows the sync path in a tab labelled "No job id". The table is fed by
	 * TapSimpleResultsHandler, which re-runs the generated query directly against tapContext with
	 * the query's own HTTP method.
	 */
	@SuppressWarnings("deprecation")
	private void doDisplaySimpleQueryResultsSync(
			SearchInfo searchInfo) {
		//
		view.doShowResultsPanel();
		//
		HasSearchResult results = view.getSearchResults();
		//
		List<Query> mdql = searchInfo.getMetadataQueryList();
		Query mdq = mdql.get(0);
		final String query = ((MetadataQuery)mdq).generateAdqlQuery();
		// doDisplaySimpleQueryResults calls this method only when the service is null, so the ADQL
		// button below always falls back to tapContext.
		final String tapService =  searchInfo.getTapService();
		//
		final String adqlQuery = TapUtils.extractQueryOnly(query);
		int resultsTabIndex = results.addResultTab("No job id", adqlQuery);
		//
		final TableResultsAdqlViewer adqlViewer = new TableResultsAdqlViewer(this.gwtBaseId, view.getResultsExtraInfo());
		adqlViewer.getGoToADQLClickable().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				showQuery(adqlQuery, tapService);
			}
		});
		//
		//
		adqlViewer.getGoToDownloadClickable().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String format = adqlViewer.getSelectedFormat();
				//
				String downloadActionUrl = TapURLBuilder.getSyncUrl(tapContext);
				boolean avoidEncodingParam = false;
				// The match ignores case, so "VOTable" applies avoidContentEncoding, while a
				// format such as "csv" always sends false.
				if(format.equalsIgnoreCase("votable")) {
					avoidEncodingParam = avoidContentEncoding;
				}
				Map<String, String> postParams =
						TapURLBuilder.buildGetSimpleResultsParameters(
							adqlQuery,
							appVersion, 
							format, 
							avoidEncodingParam);
				 // The download is a form submission to the sync endpoint carrying the query,
				 // version, format and encoding flag as parameters, not a URL opened in a window.
				 adqlViewer.setDownloadActionUrl(downloadActionUrl);
				 adqlViewer.setDownloadParameters(postParams );
				 adqlViewer.submitDownloadForm();
				
			}
		});

		TableResultsDataProvider resultsDataProvider = new TableResultsDataProvider();
		int counter = results.getCurrentCounter();
		TableView table = new TableView(
				gwtBaseId + counter + "-",
				adqlViewer,
				resultsDataProvider,
				pageSize);
		table.getElement().setId(this.gwtBaseId + "TableView-table-" + counter);
		PageResultsHandler resultsHandler =
				new TapSimpleResultsHandler(
						tapContext,
						appVersion,
						query,
						table,
						mdq.getHttpRequestMethod(),
						this.pageSize,
						queryResultsDelegatesMap,
						this.avoidContentEncoding
						);
		// Same order as the async path: the table is attached to its tab before the first fetch.
		TablePresenter presenter = new TablePresenter(eventBus, table, resultsHandler);
		results.addTableToResultTab(table, resultsTabIndex);
		presenter.fetchData();
	}

	/**
	 * Checks that the capabilities endpoint answers before loading anything else. A non-200
	 * status, a transport error or a request exception is only logged, and in those cases neither
	 * shared data nor coordinate systems are loaded.
	 */
	private void startUp() {
		// Fetch all capabilities metadata
		String url = TapURLBuilder.buildGetTapCapabilities(this.tapContext);
		// The uncached builder keeps a stale capabilities response from hiding a service that is
		// down.
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(final Request request, final Response response) {
					if (200 == response.getStatusCode()) {
						startUpExecute();
					} else {
						Log.error("HTTP header not 200 but: " + response.getStatusCode());
						Log.error("Error fetching capabilities information from server");
					}
				}

				public void onError(final Request request, final Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error fetching all capabilities information from server");
				}
			});

		} catch(RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error fetching all capabilities information from server");
		}
	}

	/**
	 * Runs only after a 200 capabilities reply; shared data loading starts before the
	 * coordinate-system request is issued.
	 */
	private void startUpExecute() {
		this.sharedData.doLoadDataFromServer();
		this.loadCoordSysRefs ();
	}


	/**
	 * Runs a fixed ADQL query on the tap_config.coord_sys table through the sync GET endpoint and
	 * parses the reply as JSON VO results. It then refills the singleton CoordSysReferences with
	 * one item per row, keyed by the id column.
	 */
	private void loadCoordSysRefs() {
		String query = "SELECT id, epoch, equinox, system FROM tap_config.coord_sys";
		// The ADQL text is query-string encoded before it is put into the URL, so its spaces and
		// commas survive the GET request.
		String encodedUrl = URL.encodeQueryString(query);
		String url =  TapURLBuilder.buildGetSimpleResults(
				tapContext,
				encodedUrl,
				appVersion, 
				this.avoidContentEncoding);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(final Request request, final Response response) {
					if (200 == response.getStatusCode()) {
						//
						CoordSysReferences coordSysReferences = CoordSysReferences.getInstance();
						// The registry is emptied only after a 200 reply and just before it is
						// refilled, so a failed request leaves earlier entries in place.
						coordSysReferences.clear();
						//
						String text = response.getText();
						DataTable dataTable = JsonParserHandlerFactory.getHandler().parseVoResults(text);
						List<DataRow> rows = dataTable.getRows();
						//
						for(DataRow row : rows) {
							// Each row must carry the id, epoch, equinox and system columns named
							// in the SELECT; the row id becomes both the item id and its registry
							// key.
							String id = row.get("id");
							//
							CoordSysItem item = new CoordSysItem(id);
							item.setEpoch(row.get("epoch"));
							item.setEquinox(row.get("equinox"));
							item.setSystem(row.get("system"));
							//
							coordSysReferences.addReference(id, item);
						}
					} else {
						Log.error("HTTP header not 200 but: " + response.getStatusCode());
						Log.error("Error fetching coordSys information from server");
					}
				}

				public void onError(final Request request, final Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error fetching all coordSys information from server");
				}
			});

		} catch(RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error fetching all coordSys information from server");
		}
	}



	/**
	 * This and the getters below expose values fixed in the constructor.
	 */
	public int getPageSize() {
		return pageSize;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public String getBaseId() {
		return gwtBaseId;
	}

	public String getTapContext() {
		return tapContext;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public TableData getTableData() {
		return tableData;
	}

	public ShareData getSharedData() {
		return sharedData;
	}


	/**
	 * Lets the presenter drive the screen without knowing its widgets: it switches panels,
	 * supplies the tab container and results area, and gives every results viewer the same
	 * extra-info widget.
	 */
	public interface View {

		HasClickHandlers getSearchSubmitButton();

		HasSearchResult getSearchResults();

		AdqlSearchPanel getAdqlSearchPanel();

		SearchFormPanel getSearchFormPanel();

		void doShowFormPanel();

		/**
		 * Used when there is no query text, so the ADQL panel opens without text being set; the
		 * String overload receives the query otherwise.
		 */
		void doShowAdqlSearchPanel();

		void doShowAdqlSearchPanel(String query);

		void doShowResultsPanel();

		boolean doValidateSearchForm();

		/**
		 * The presenter attaches its selection handler to this panel and relies on the ADQL editor
		 * being at index ADQL_TAB_PANEL.
		 */
		TabLayoutPanel getTabs();

		void refreshAdqlEditor();
		
		/**
		 * The same widget is passed to every TableResultsAdqlViewer created for the async and sync
		 * results tabs.
		 */
		Widget getResultsExtraInfo ();
	}

}
