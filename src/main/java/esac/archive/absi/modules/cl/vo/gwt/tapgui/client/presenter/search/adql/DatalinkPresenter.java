/*
 * Runs the Datalink dialog. A job or table arrives on the event bus with the action "Datalink",
 * and the presenter fills the view's column list and picks a default column. When it can, it
 * queries the data server's links entry point for that column and shows one row per resource type
 * found. Row actions and dialog buttons then build further URLs from the same base, either to the
 * "data" entry point, the links entry point or a SAMP event, and hand them to the view as form
 * submissions. The handlers share several fields: tapJob or tapTable (whichever matches the view's
 * source), selectedColumnindex, currentSearchUrl (which suppresses repeated identical searches)
 * and datalinkLinks (which every download action reads).
 */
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
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableMetadata;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TapColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.jobs.json.TapJsonFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkLink;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EsdcSampEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.parser.datalink.DatalinkParserHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.TableEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.TableEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also serves as the column listener for table metadata and as the actions handler given to each
 * result row through view.addDatalink, so row clicks come back to downloadDatalinkData and
 * downloadDatalinks.
 */
public class DatalinkPresenter implements TableData.TableColumnsListener, DatalinkActionsHandler {

	/**
	 * Sent as the FORMAT value whenever the links entry point is queried.
	 */
	public final static String VOTABLE = "VOTABLE";
	public final static String DATALINK_LINKS_ENTRYPOINT = "datalink/links";
		
	/**
	 * The view stores one of these two values as its source, and every ID built here checks it to
	 * choose between job and table syntax.
	 */
	public final static String SOURCE_TABLE = "table";
	public final static String SOURCE_JOB = "job";
	
        /**
         * Column cache for tables; tableColumnsDataLoaded picks up columns that are loaded later.
         */
        private TableData tableData;
	
	private View view;
	/**
	 * After either bus handler runs, exactly one of tapJob and tapTable is set, because each
	 * handler nulls the other.
	 */
	private TapJob tapJob;
	private DbTable tapTable;
	
	private EventBus eventBus;
	
	/**
	 * Used only to build the URL that fetches job column metadata.
	 */
	private String tapContext;
	/**
	 * Base of every datalink URL; a trailing slash is added when building if it is missing.
	 */
	private String dataServerUrl;
	
	/**
	 * May be null, in which case no extra URL parameters are added, TapUtils picks the default
	 * column and every output format is accepted.
	 */
	private DatalinkExtraConditionsHandler extraConditionsHandler;
		
	private boolean searchResultsReceived;
	private String searchResultsUrl;
	/**
	 * Full URL of the last links search that was launched, or null when none has run for the
	 * current job or table. It suppresses an identical automatic search and is reused by SAMP and
	 * by saving the links.
	 */
	private String currentSearchUrl;
	
	/**
	 * -1 means no column is selected, and isAllDataSet then refuses to search.
	 */
	private int selectedColumnindex;
		
	/**
	 * Links from the last search grouped by resource type, or null before a search or after the
	 * source changes.
	 */
	private Map<String, List<DatalinkLink>> datalinkLinks; 
	
	public interface View {
		public void setLoadingColumns(boolean b);
		public void setSource(String source);
		public String getSource();
		public HasClickHandlers getSaveButton();
		public HasClickHandlers getSampButton();
		public HasClickHandlers getCancelButton();
		public HasClickHandlers getShowDataButton();
		public HasClickHandlers getDonwloadDatalinksButton();
		public void hide();

		public void setJobTapColumns(List<TapColumn> columns);
		public void setTableTapColumns(List<DbColumn> columns);
		public void setSelectedColumnIndex(int columnIndex);

		public String getColumn();
		public String getRetrievalType();
		public String getOutputFormat();

		public void setJobId(String jobId);
		public void setTableName(String tableName);
		public void enableSaveButtons(boolean b);
		public void addDatalink(String description, int numResults, String resourceType, DatalinkActionsHandler actionsHandler);

		public void startSearching();
		public void setNoResults();
		public void clearResultsTable(String string);
		public boolean isOutputCombined();
		public void submitDatalinkFormData(String actionUrl, Map<String, String> data);
	}
		
	/**
	 * bind runs last, so every field is set before any registered handler can fire.
	 */
	public DatalinkPresenter(String tapContext, String dataserverUrl, EventBus eventBus, View view,
                TableData tableData,DatalinkExtraConditionsHandler extraCondHandler) {
		this.tapContext = tapContext;
		this.dataServerUrl = dataserverUrl;
		this.eventBus = eventBus;
		this.view = view;
                this.tableData = tableData;
		this.searchResultsReceived=false;
		this.currentSearchUrl = null;
		this.searchResultsUrl = null;
		this.extraConditionsHandler = extraCondHandler;
		
		this.selectedColumnindex=-1;
		bind();
	}
	
	
	/**
	 * Registers two bus handlers and five button handlers; each call adds another set.
	 */
	private void bind() {

		// Receive Job from Datalink activity menu
		eventBus.addHandler(JobEvent.TYPE, new JobEventHandler() {

			@Override
			public void onEvent(JobEvent event) {
				// Events for any other action are ignored.
				if ( event.getAction().equals("Datalink") ) {
					
					Log.debug("########## RECEIVING JOB EVENT: " + event.getAction());
					TapJob job = (TapJob) event.getJob();
					
					// Nulling tapTable means that reopening the previously shown table later
					// compares against null and reloads it.
					tapTable = null;
					view.setSource(SOURCE_JOB);
					
					// The columns are reloaded and the results and last search cleared only for a
					// different job. Reopening the same job keeps its columns and its last results.
					if ( tapJob == null || (! tapJob.getId().equals(job.getId()))) {

						// Clearing the links means that saving reports no data instead of using
						// the previous source's links. Clearing the URL lets the next automatic
						// search run.
						view.clearResultsTable("");
						currentSearchUrl = null;
						datalinkLinks = null;
						// Save the job id
						tapJob = job;
						
						// Set it on the view
						view.setJobId(job.getId());
	
						// Populate columns combo box
						populateJobColumns(job);
					}
				}
			}
		});

		// Receive Table from Datalink activity menu
		eventBus.addHandler(TableEvent.TYPE, new TableEventHandler() {
			@Override
			public void onEvent(TableEvent event) {
				if ( event.getAction().equals("Datalink") ) {
					
					Log.debug("########## RECEIVING TABLE EVENT: " + event.getAction());
					DbTable table = event.getTable();
					
					tapJob = null;
					view.setSource(SOURCE_TABLE);
					
					// Tables are compared by qualified name, so the same table arriving again
					// keeps its columns and results.
					if ( tapTable == null || (! tapTable.getQualifiedName().equals(table.getQualifiedName()))) {

						view.clearResultsTable("");
						currentSearchUrl = null;
						datalinkLinks = null;
						// Save the table
						tapTable = table;
						
						// Set it on the view
						view.setTableName(table.getQualifiedName());
	
						// Populate columns combo box
						loadTableColumnsOnTheFly(table.getQualifiedName());
					}
				}
			}
			
		});
		
        // Start search button
        view.getShowDataButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	
            	// Searches even when the URL matches the last search, so the button can repeat a
            	// failed or stale search.
            	startSearch();
            }
        });

        // Save button
        view.getSaveButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	saveAllData();
            }
        });
        
        // Download datalinks button
        view.getDonwloadDatalinksButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	saveAllDatalinks();
            }
        });
        
        // SAMP button
        view.getSampButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	startSendToSampProcedure();
            }
        });
        
        // Cancel button
        view.getCancelButton().addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	view.hide();
            }
        });
	}

    /**
     * Sends the links VOTable for the selected column to SAMP. It reuses the last search URL, or
     * builds one if no search has run, and forces HTTPS before firing the event.
     */
    private void startSendToSampProcedure() {

        String dataServerUrl, id;
        id = "";
    	if ( view.getSource().equals(SOURCE_JOB)) {
            // Same ID syntax as createDataLinkQueryUrl. For example, job "J1" with column "c"
            // gives "job:J1.c".
            id = "job:"+tapJob.getId()+"."+view.getColumn();
    	} else {
            id = tapTable.getQualifiedName()+"."+view.getColumn();
    	}
        if ( currentSearchUrl == null ) {
        	dataServerUrl = createDataLinkQueryUrl(false, DATALINK_LINKS_ENTRYPOINT, "ALL", VOTABLE, null);
        } else {
        	dataServerUrl = currentSearchUrl;
        }
        //convert URL to HTTPS if necessary
        dataServerUrl = TapUtils.convertToHttps(dataServerUrl);
		TreeMap<String, String> treeMap;
		EsdcSampEvent gacsSampEvent;
		
		treeMap = new TreeMap<String, String>();
              	// TABLEID and TABLENAME both get the same ID string.
              	treeMap.put("URL", dataServerUrl);
              	treeMap.put("TABLEID", id);
              	treeMap.put("TABLENAME", id);
              	
         gacsSampEvent = new EsdcSampEvent(treeMap);

         gacsSampEvent.setAction("load.votable");
         eventBus.fireEvent(gacsSampEvent);

    }

	/**
	 * Requests only the first record of the job's results as JSON, just to read the column
	 * metadata.
	 */
	private void populateJobColumns(TapJob job) {
        int startRecord = 0;
        int recordsWanted = 1;
        String url;

        url = TapURLBuilder.buildGetTranslationToJson(this.tapContext, job.getId(), startRecord, recordsWanted);
				 
				 
        Log.debug("PopulateJobColumns: Launching url: " + url);
        
        UncachedRequestBuilder requestBuilder = new UncachedRequestBuilder(RequestBuilder.GET, url);
        try {
			requestBuilder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					int responseCode = response.getStatusCode();
					Log.debug("Response code: " + responseCode);
					// A 302 is treated as success just like a 200.
					if (200 == responseCode || 302 == responseCode) {
						Log.debug(" Results found: " + "code " + responseCode);
						
						// Get json and use the factory to parse it
						String content = response.getText();
						TableMetadata metadata = TapJsonFactory.getTapJobResultsHandler().getJobMetadata("(" + content + ")");
						
						// Set metadata information on View
						selectedColumnindex = -1;
						List<TapColumn> columns = new ArrayList<TapColumn>();
						for (int i = 0; i < metadata.getColumnCount(); i++) {
							TapColumn col = metadata.getColumn(i);
							columns.add(col);
						}
						
						view.setJobTapColumns(columns);
						// Only when a default column is found does a search start automatically;
						// otherwise the user must pick a column and press the show-data button.
						selectedColumnindex = getSelectedIndex(metadata);
						if ( selectedColumnindex >= 0 ) {
							view.setSelectedColumnIndex(selectedColumnindex);
							startSearchIfPossible();
						}

					} else {
						Log.error("Couldn't retrieve JSON (" + response.getStatusText()	+ ")");
						UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage( response.getText());
						UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
					}
				}

				// Transport errors are only logged; no dialog is shown and the view is left as it
				// was.
				public void onError(Request request, Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error fetching JSON data from server");
				}
			});
		} catch (RequestException e) {
			Log.error("Couldn't retrieve information for job " + job.getId());
			UwsMessageDialogHandlerFactory.getErrorHandler().showMessage("Couldn't retrieve information for job " + job.getId());
		}
	}

    /**
     * Builds base/page?RETRIEVAL_TYPE=..&ID=..[&FORMAT=..] plus extra parameters. For example,
     * base "b", the links page, "ALL", VOTABLE, no IDs, and job J1 with column c give
     * "b/datalink/links?RETRIEVAL_TYPE=ALL&ID=job:J1.c&FORMAT=VOTABLE".
     */
    private String createDataLinkQueryUrl(boolean forSamp, String page, String retrievalType, String overwriteFormat,
    		String overwriteIds) {

        StringBuilder dataServerUrl = new StringBuilder(this.dataServerUrl);

        if (!this.dataServerUrl.endsWith("/")) {
            dataServerUrl.append("/");
        }
        Log.debug("Into JobDatalinkPresenter.createDataLinkQueryUrl()");
        // Add command
        dataServerUrl.append(page + "?RETRIEVAL_TYPE="+retrievalType);
        
        // Add Id
        String id = overwriteIds;
        // Callers that pass overwriteIds supply comma-joined link IDs that are already encoded;
        // the computed job or table ID is appended unencoded.
        if ( id == null ) {
	        if ( view.getSource().equals(SOURCE_JOB)) {
	            id = "job:"+tapJob.getId()+"."+view.getColumn();
	    	} else {
	            id = tapTable.getQualifiedName()+"."+view.getColumn();
	    	}
        }
        dataServerUrl.append("&ID="+id);
        
        // Add format
        if ( ! forSamp ) {
        	dataServerUrl.append("&FORMAT="+overwriteFormat);
        }
        
        appendExtraParamsIfRequired(dataServerUrl);

        Log.debug("Data Server URL: " + dataServerUrl.toString());

        return dataServerUrl.toString();
    }
	
	/**
	 * Adds USE_ZIP_ALWAYS when the handler asks for it, then each extra parameter with only its
	 * value URL-encoded, in the map's iteration order.
	 */
	private void appendExtraParamsIfRequired(StringBuilder dataServerUrl) {

        if( extraConditionsHandler != null ) {
            if( extraConditionsHandler.useZipAlways() ) {
                    dataServerUrl.append("&USE_ZIP_ALWAYS=true");
            }

            Map<String, String> extraParameters = extraConditionsHandler.getExtraParameters();
            if (extraParameters != null) {
                    for (Map.Entry<String, String> p : extraParameters.entrySet()) {
                            String key =  p.getKey();
                            String value = UrlHandlerFactory.getHandler().encode(p.getValue());
                            // Populate data server request url
                            dataServerUrl.append('&').append(key).append('=').append(value);
                    }
            }
        }
	}

	
	/**
	 * Uses cached columns right away. Otherwise it marks the view as loading, and the columns are
	 * applied later in tableColumnsDataLoaded.
	 */
	private void loadTableColumnsOnTheFly(String qualifiedTableName) {

                List<DbColumn> dbColumns = tableData.getColumnsForTable(qualifiedTableName);
                if ( (dbColumns == null) || (dbColumns.size() < 1)) {
                    // Loading columns for the selected table
                    view.setLoadingColumns(true);
                    tableData.loadColumnsForTable(qualifiedTableName);
                } else {
                    view.setLoadingColumns(false);
                    populateTableColumns(dbColumns);
                }
	}

	/**
	 * Shares its selection-and-search sequence with the job path in populateJobColumns.
	 */
	private void populateTableColumns(List<DbColumn> dbColumns) {
		
        view.setTableTapColumns(dbColumns);
		
		selectedColumnindex = getSelectedIndex(dbColumns);
		if ( selectedColumnindex >= 0 ) {
			view.setSelectedColumnIndex(selectedColumnindex);
			startSearchIfPossible();
		}

	}

    @Override
    public void tableColumnsDataLoaded(String qualifiedTableName) {
    	// Ignores loads when the dialog shows a job or nothing, or when the loaded table is not
    	// the one currently shown, for example after the user switched tables mid-load.
    	if ( ( view.getSource() != null ) && ( view.getSource().equals(SOURCE_TABLE))) {
	        if( qualifiedTableName.equals(tapTable.getQualifiedName())) {
	            view.setLoadingColumns(false);
	            List<DbColumn> dbColumns = tableData.getColumnsForTable(qualifiedTableName);
	            populateTableColumns(dbColumns);
	        }
    	}
    }

    /**
     * Marks a URL as already searched, so a later automatic search with the same URL is skipped.
     */
    public void setStartSearc(String url) {
    	this.currentSearchUrl = url;
    	this.searchResultsReceived = false;
    }

    private String getMainSearchQuery() {
    	return createDataLinkQueryUrl(false, DATALINK_LINKS_ENTRYPOINT, "ALL", VOTABLE, null);
    }
    
    /**
     * Automatic search after columns are set. It skips when the URL equals the last search, shows
     * no results when the column or extra conditions are incomplete, and otherwise searches.
     */
    private void startSearchIfPossible() {

    	String queryUrl = getMainSearchQuery();
        // Check if the same search has already been done
        if ( (currentSearchUrl != null) && (currentSearchUrl.equals(queryUrl))) {
            // No need to start a new search
            return;
        }
        // startSearching is called before the completeness check, so the view moves from searching
        // to no results instead of staying unchanged.
        view.startSearching();
        if ( ! isAllDataSet() ) {
        	view.setNoResults();
            return;
        }
        startSearch(queryUrl);
    }
    
    /**
     * Button path: no duplicate or completeness check.
     */
    private void startSearch() {
    	String queryUrl = getMainSearchQuery();
    	view.startSearching();
    	startSearch(queryUrl);
    }

    private void startSearch(String queryUrl) {

    	// Recorded before the response arrives, so a failed search still blocks an identical
    	// automatic one; only the button retries it.
    	currentSearchUrl = queryUrl;
    	Log.debug("StartSearch: Launching url: " + currentSearchUrl);        
				
		UncachedRequestBuilder requestBuilder = new UncachedRequestBuilder(RequestBuilder.GET, currentSearchUrl);
    	try {
	        requestBuilder.sendRequest(null, new RequestCallback() {
	            public void onResponseReceived(Request request, Response response) {
	            	int responseCode = response.getStatusCode();
	                Log.debug("Response status code: " + responseCode);
					if( 200 == responseCode || 302 == responseCode ) {
						Log.debug(" Results found: " + "code " + responseCode);

						// Parse the returned VOTable to get the Datalink links
						String xml = response.getText();
						// Replaces any previous links, which the download actions then read.
						datalinkLinks = DatalinkParserHandlerFactory.getHandler().getDatalinks(xml, true);
						setDatalinks();

	            } else {
	            	Log.error("Could not retrieve Datalink links (" + response.getStatusCode() + ": " + response.getStatusText() + ")");
	            	UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage( response.getText());
	            	UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
	            	view.setNoResults();
	            }
	            }

	            public void onError(Request request, Throwable exception) {
	                Log.error(exception.getMessage());
	                Log.error("Error retrieving Datalink links from server");
	                view.setNoResults();
	            }
	        });
    	} catch (RequestException e) {
    		Log.error("Could not retrieve Datalink links: " + e.getMessage());
    		UwsMessageDialogHandlerFactory.getErrorHandler().showMessage("Could not retrieve Datalink links: " + e.getMessage());
    	}
    }

    /**
     * Adds one row per resource type, showing the count and the first link's description. An empty
     * list uses the type key as its description, for example key "X" with no links gives row "X"
     * with count 0.
     */
    private void setDatalinks() {
    	
    	if ( (datalinkLinks == null) || (datalinkLinks.size() < 1)) {
        	view.setNoResults();
        	return;
    	}
    	
    	view.clearResultsTable("");
    	
    	for (Map.Entry<String, List<DatalinkLink>> e : datalinkLinks.entrySet()) {
    		String resourceType = e.getKey();
    		List<DatalinkLink> datalinks = e.getValue();
    		int numResults = datalinks.size();
    		String description;
    		if ( numResults > 0 ) {
        		DatalinkLink dl = datalinks.get(0);
        		description = dl.getDescription();
    		} else {
    			description = resourceType;
    		}
    		
    		view.addDatalink(description, numResults, resourceType, this);
    	}
    }
	
    /**
     * Searching needs a selected column and, when a handler is set, its approval.
     */
    private boolean isAllDataSet() {
    	
    	if ( selectedColumnindex == -1 ) {
    		return false;
    	}
    	
        if (extraConditionsHandler != null) {
                return extraConditionsHandler.isAllDataSet();
        } 
        
    	return true;
    }
    
    /**
     * Joins the encoded IDs of the links of one resource type with commas, for example IDs a and b
     * give "a,b". It expects datalinkLinks to contain resourceType; callers pass map keys or row
     * types created from them.
     */
    private String getSuitableIds(String resourceType) {
    	
    	List<DatalinkLink> links = datalinkLinks.get(resourceType);
    	StringBuilder sb;
    	sb = new StringBuilder();

    	for ( int i=0 ; i<links.size() ; i++ ) {
    		// Add Id to big string separated by ","
    		String id = UrlHandlerFactory.getHandler().encode(links.get(i).getId());
    		if ( i == 0 ) {
    			sb.append(id);
    		} else {
    			sb.append(",").append(id);
    		}
    	}
    	
    	return sb.toString();
    }
    		
    @Override
    public void downloadDatalinkData(String resourceType) {

    	// Get output options
    	boolean combined = view.isOutputCombined();
    	String format = view.getOutputFormat();
    	
        // A format the handler rejects ends the download silently here; an accepted one may be
        // replaced by the handler's suitable format.
        if (extraConditionsHandler != null) {
			if( ! extraConditionsHandler.isFormatCorrect(combined, format ) ) {
				return;
			} else {
				format = extraConditionsHandler.getSuitableFormat(combined, format );
			}
        }
        
    	// Create Ids parameter
    	String ids = getSuitableIds(resourceType);
    	
    	// Get a valid query for the Data entry point
        String queryUrl = createDataLinkQueryUrl(false, "data", resourceType, format, ids);

        // Call to Data entry point
        download(queryUrl);
    }

    @Override
    public void downloadDatalinks(String resourceType) {

    
    	// Fetches the links VOTable restricted to this type's link IDs.
    	String ids = getSuitableIds(resourceType);
    	String queryUrl = createDataLinkQueryUrl(false, DATALINK_LINKS_ENTRYPOINT, resourceType, VOTABLE, ids);

        download(queryUrl);
    }
    
    /**
     * Downloads the data of every link of every type in one request with RETRIEVAL_TYPE ALL and
     * the view's format.
     */
    private void saveAllData() {

    	if ( ( datalinkLinks == null ) || ( datalinkLinks.size() < 1) ) {
        	UwsMessageDialogHandlerFactory.getErrorHandler().showMessage("Download error", "No data to save.");
        	return;
    	}
    	
    	// Get ids
    	boolean firstTime = true;
    	StringBuilder sb = new StringBuilder();
    	// The ID order follows the parser map's key order, with the groups separated by commas.
    	for ( String resourceType : datalinkLinks.keySet() ) {
    		if ( firstTime ) {
    			firstTime = false;
    		} else {
    			sb.append(",");
    		}
    		sb.append(getSuitableIds(resourceType));
    	}    	

    	// Get current format
    	String format = view.getOutputFormat();
    	
    	// Get a valid query for the Data entry point
        String queryUrl = createDataLinkQueryUrl(false, "data", "ALL", format, sb.toString());

        // Call to Data entry point
        download(queryUrl);
    }
    
    /**
     * Before any search has run, builds the links URL that the dialog would use, as the SAMP
     * action does.
     */
    private void saveAllDatalinks() {
    	
        // Call to Datalink entry point. Before any search, the links URL the dialog would use is
        // built, as for SAMP.
        download(currentSearchUrl == null ? getMainSearchQuery() : currentSearchUrl);
    }

    /**
     * Splits a built URL back into a form action and decoded parameters for the view to submit.
     * For example "b/data?RETRIEVAL_TYPE=ALL&ID=a,b" gives action "b/data" and the pairs
     * RETRIEVAL_TYPE=ALL and ID=a,b.
     */
    private void download(String url) {
        int p = url.indexOf('?');
        String action;
        Map<String, String> map = new HashMap<String, String>();
        UrlHandler urlHandler = UrlHandlerFactory.getHandler();
        if (p >= 0) {
        	// Get action
        	action = url.substring(0, p);
        	// Get params
        	String data = url.substring(p+1);
        	String[] items = data.split("&");
        	for ( String item : items ) {
        		// The limit of 2 keeps any '=' inside a value; a repeated key keeps its last
        		// value.
        		String[] field = item.split("=", 2);
        		map.put(field[0], urlHandler.decode(field[1]));
        	}
        	
        } else {
        	action = url;
        }
        
        view.submitDatalinkFormData(action, map);
    }
    
    /**
     * The extra-conditions handler, when present, replaces the default column choice; -1 means
     * none was found.
     */
    private int getSelectedIndex( TableMetadata metadata ) {
    	
    	if ( extraConditionsHandler != null ) {
    		return extraConditionsHandler.getSelectedIndex(metadata);
    	}
    	
    	return TapUtils.getSelectedIndex(metadata);
    }
    
    private int getSelectedIndex( List<DbColumn> dbColumns ) {
    	
    	if ( extraConditionsHandler != null ) {
    		return extraConditionsHandler.getSelectedIndex(dbColumns);
    	}
    	
    	return TapUtils.getSelectedIndex(dbColumns);
    }
}
