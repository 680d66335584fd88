/*
 * Presents the table tree of one or more TAP services, with a dropdown to switch services and an
 * external search window to discover more. The constructor builds the tree for the application's
 * own server, fills the selector and then calls bind, which wires event-bus and widget handlers.
 * Search results arrive as TapServiceEvent or TapServiceListEvent. They create a tree item and a
 * selector entry per new service, record new tables in the shared TableDataPerService, and POST to
 * fetch those tables' columns. Each column response adds a table node to that service's tree.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapGlotsResultsParser;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TableDataPerService;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.DefaultTableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.ExtTapTableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.GlotsWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceListEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceListEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.TapTreeWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapSelectedEvent;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDialogCallback;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownListScr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableTreePresenter {
	
	private EventBus eventBus;	
	private View view;
	
	/**
	 * Holds one tree item per TAP service; every table-level call delegates to whichever item is
	 * currently selected.
	 */
	private TapTreeWidget tapTreeWidget;
	private String baseId;
		
	private String appid;
	/**
	 * URL of the application's own TAP server; it is compared against in showTapTree and
	 * removeTapService to give it special treatment.
	 */
	private String tapServer;
	private GlotsWidget glotsWidget;
	private TapTreeWidget testTapTreeWidget;
	/**
	 * Per-service model of tables and columns, updated in step with the tree so both list the same
	 * services and tables.
	 */
	private TableDataPerService tableDataPerService;
	
	public EventBus getEventBus() {
		return eventBus;
	}
	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}
	
	/**
	 * Returns the preset TapTreeWidget if one was set, otherwise a new one.
	 * @param baseId
	 * @param eventBus
	 * @return
	 */
	private static TapTreeWidget _tapTreeWidget = null;
	static void setTapTreeWidget(TapTreeWidget tapTreeWidget) {
		_tapTreeWidget = tapTreeWidget;
	}
	/**
	 * Returns the preset widget when one was set through the package-private setter, so every
	 * caller then shares that single instance; otherwise each call builds a new one.
	 */
	public static TapTreeWidget createTapTreeWidget(String baseId, EventBus eventBus){
		if(_tapTreeWidget == null) return new TapTreeWidget(baseId, eventBus);
		return _tapTreeWidget;
	}

	/**
	 * Returns the preset GlotsWidget if one was set, otherwise a new one.
	 */
	private static GlotsWidget _glotsWidget = null;
	static void setGlotsWidget(GlotsWidget glotsWidget) {
		_glotsWidget = glotsWidget;
	}
	/**
	 * Same pattern as createTapTreeWidget: a preset instance is shared by all callers, otherwise a
	 * new widget is built for the given server.
	 */
	public static GlotsWidget createGlotsWidget(String appid, EventBus eventBus, String serverUrl, boolean isInternal){
		if(_glotsWidget == null) return new GlotsWidget(appid, eventBus, serverUrl, isInternal);
		return _glotsWidget;
	}
	/**
	 * Order matters: the main tree item must exist and be selected before its view is shown, and
	 * the selector must be filled before bind attaches its change handler.
	 */
	public TableTreePresenter(
			String baseId,
			String appid,
			String tapServer,
			EventBus eventBus,
			View view,
			ShareData sharedData,
			TableRestrictionsHandler tableRestrictionsHandler,
			List<TreeAction> treeActions,
			TableDataPerService tableDataPerService
			) {
		
		this.view = view;
		this.baseId = baseId; 
		this.eventBus = eventBus;
		this.appid = appid;
		this.tapServer = tapServer;
		this.tableDataPerService = tableDataPerService;
		
		tapTreeWidget = createTapTreeWidget(baseId, eventBus);
		
		TableData tableData = (TableData) tableDataPerService.getMainTableData();
		// The main server gets its main table data, the supplied shared data, handler and actions,
		// and the true flag; external services later pass nulls and false.
		tapTreeWidget.createItem(tapServer, tableData, sharedData, tableRestrictionsHandler, treeActions, true);
		tapTreeWidget.selectServer(tapServer);
		view.setItem(tapTreeWidget.getSelectedView());		
		view.addTapServerSelectorMain(appid, tapServer); 
		view.addTapServerSelectorSearch();
		// Selects by name because addTapServerSelectorMain above used appid as the entry's display
		// name.
		view.getTapServerSelector().setSelectedItemByName(appid);
		
		// The search widget receives the application's own server URL and the internal flag set to
		// true.
		this.glotsWidget = createGlotsWidget(appid, eventBus, tapServer, true);
		
		this.bind();
	}

	
	private void bind(){
		eventBus.addHandler(TapServiceEvent.TYPE, new TapServiceEventHandler() {
			@Override
			public void onEvent(TapServiceEvent event) {
				GlotsResult glotsResult = event.getGlotsResult();
				
				selectOrCreateTapService(glotsResult);
			}
		});
		
		eventBus.addHandler(TapServiceListEvent.TYPE, new TapServiceListEventHandler() {
			@Override
			public void onEvent(TapServiceListEvent event) {
				List<GlotsResult> results = event.getGlotsResults();
				addTapServicesIfRequired(results);
			}
		});
		
		// A selector change either opens the search window or switches the visible tree; a null
		// selection is ignored.
		view.getTapServerSelector().addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				String tapServer = view.getTapServerSelector().getSelectedValue();
				if(tapServer != null){
					// The value "<SEARCH>" is not a server URL; choosing it hides the popup and
					// opens the search window instead of showing a tree.
					if("<SEARCH>".equals(tapServer)){
						view.getTapServerSelector().hidePopup();
						searchGlots();
					}
					else{
						showTapTree(tapServer);
					}
				}
			}
		});
		
		
		this.view.getExtTapSearchButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.getTapServerSelector().hidePopup();
				searchGlots();
			}
		});
	}
	
	/**
	 * Answers for the currently selected service only, through its tree presenter.
	 */
	public List<String> getSelectedTables(){
		return tapTreeWidget.getSelectedPresenter().getSelectedTables();
	}
	
	public void clearErrorAssociated(String table){
		tapTreeWidget.getSelectedPresenter().clearErrorAssociated(table);
	}
	
	public void enableActions(boolean enable){
		tapTreeWidget.getSelectedPresenter().enableActions(enable);
	}
	
	public boolean hasTapService(String tapServer){
		return tapTreeWidget.hasTapService(tapServer);
	}
	
	public String getSelectedTapService(){
		return view.getTapServerSelector().getSelectedValue();
	}
	
	/**
	 * Handles one search result: the service is ensured first, so the table insert and the tree
	 * switch below find an item for it.
	 */
	private void selectOrCreateTapService(GlotsResult glotsResult){
		createTapServiceIfRequired(glotsResult);		
		addTapServiceTableIfRequired(glotsResult);
		String tapServer = glotsResult.getServiceUrl();
		
		showTapTree(tapServer);
	}
	
	/**
	 * Keeps tree, selector and visible view in step, then announces the choice. The application's
	 * own server is announced with an empty string and any other service with its URL.
	 */
	private void showTapTree(String tapServer){
		tapTreeWidget.selectServer(tapServer);
		view.getTapServerSelector().setSelectedItemByValue(tapServer);
		view.setItem(tapTreeWidget.getSelectedView());
		TapSelectedEvent tapSelectedEvent;
		if(this.tapServer.equals(tapServer)) tapSelectedEvent = new TapSelectedEvent("");
		else tapSelectedEvent = new TapSelectedEvent(tapServer);
		eventBus.fireEvent(tapSelectedEvent);
	}
	
	/**
	 * Only table results are handled here; a service-only result leaves the tree unchanged.
	 */
	private void addTapServiceTableIfRequired(GlotsResult glotsResult){
		if(!glotsResult.isTable()){ 
			return;
		}
		
		String tapServer = glotsResult.getServiceUrl();
		String table = ((GlotsTableResult)glotsResult).getTableName();
		String ivoid = glotsResult.getIvoid();
		String desc = ((GlotsTableResult)glotsResult).getDescription();
		
		// addTapServiceTable returns true only when the table was newly added, so a repeated
		// result triggers no second column request.
		if(tapTreeWidget.addTapServiceTable(tapServer, table)){ 
			this.tableDataPerService.addTableToService(tapServer, table);
			this.addToTreeFromGlots(table, ivoid, desc, glotsResult.getServiceUrl());
		}	
	}
	
	/**
	 * Fetches one table's columns asynchronously. The URL is built against the application's
	 * tapServer field, while tapService names the tree and model entry that receive the columns.
	 */
	private void addToTreeFromGlots(String fullQualifiedTableName, String ivoid, String description, final String tapService){
		String url = TapURLBuilder.buildGlotsGetColumns(tapServer, fullQualifiedTableName, ivoid);
		
					
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		
		try{
			builder.sendRequest(null, new RequestCallback() {				
				@Override
				public void onResponseReceived(Request request, Response response) {
					if(200 == response.getStatusCode()){
						String csv = response.getText();
						// The response body is CSV text that the parser turns into column objects.
						List<GlotsTableColumn> newColumns = TapGlotsResultsParser.getGlotsColumnsForTable(csv);
						tableDataPerService.addColumnsForTable(tapService, fullQualifiedTableName, newColumns);
						addToTreeFromGlots(newColumns, fullQualifiedTableName, description, tapService);
					}
					else{
						// A non-200 status shows the server's response text in an error dialog and
						// adds nothing to the tree.
						MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "Cannot retrieve columns for table '" + fullQualifiedTableName + "': " + response.getText(), "400px", "100px");
					}
					// Runs for both success and error statuses. onError does not reach this line and
					// resets the cursor itself.
					TapUtils.showDefaultCursor();	
					
				}				
				@Override
				public void onError(Request request, Throwable exception) {
					Log.error("Error fetching external TAP results");					
					MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "Cannot retrieve columns for table '" + fullQualifiedTableName + "': " + exception.getMessage(), "400px", "100px");
					TapUtils.showDefaultCursor();
				}
			});
		}catch(RequestException e){
			// A request that cannot be sent is only logged; no dialog is shown.
			Log.error("Error fetching external TAP results: " + e.getMessage());
		}

		
	}
	
	/**
	 * Builds a schema and table node from the columns and appends it to the given service's tree.
	 */
	private void addToTreeFromGlots(List<GlotsTableColumn> columns, String fullQualifiedTableName, String tableDescription, String tapService){
		String schemaName = TapUtils.getSchemaFromTable(fullQualifiedTableName);
		String schemaTitle = schemaName;
		// When no schema can be taken from the name, the schema name is empty and it is shown
		// under the title "public".
		if(schemaName == null || schemaName.isEmpty()){
			schemaName = "";
			schemaTitle = "public";
		}
		String tableName = TapUtils.getTableNameOnly(fullQualifiedTableName);
		
		DbSchema sch = new XmlDbSchema(schemaName, schemaTitle);		
		// The table gets index 0 and a default restrictions handler bound to its own service.
		XmlDbTable table = new XmlDbTable(0, sch, tableName, tableDescription, new DefaultTableRestrictionsHandler(tapService));

		boolean showSelected = false;
		String hierarchy = null;
		for(GlotsTableColumn column: columns){
			table.addColumn(column);
		}
		
		// The node is appended unselected and with no hierarchy value.
		tapTreeWidget.getPresenter(tapService).appendTableTreeItem(sch, table, showSelected, hierarchy);
	}
	
	/**
	 * Makes sure the model, tree and selector each know the service, creating only what is missing
	 * in each.
	 */
	private void createTapServiceIfRequired(GlotsResult glotsResult){
		
		String tapServer = glotsResult.getServiceUrl();
				
		// The model entry is ensured before the tree check, so it is kept even when the tree
		// already has the service.
		tableDataPerService.createServiceIfRequired(tapServer);
		
		if(!tapTreeWidget.hasTapService(tapServer)){
			List<TreeAction> treeActions = new ArrayList<>();
			ExtTapTableRestrictionsHandler tableRestrictionsHandler = new ExtTapTableRestrictionsHandler(tapServer);
			// External services start with no table data, no shared data, no tree actions and the
			// false flag.
			tapTreeWidget.createItem(tapServer, null, null, tableRestrictionsHandler, treeActions, false);
			
			DropdownListScr list = view.getTapServerSelector();
			if(!list.containsItem(tapServer)){
				String name = this.extractNameFromTapService(tapServer);
						
				//clicking the returned item removes the service
				view.addTapServerSelectorItem(name, tapServer).addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// Deferring runs the removal after this click handler returns, so the
						// popup below is hidden before the confirm dialog appears.
						Scheduler.get().scheduleDeferred(new Command() {
							
							@Override
							public void execute() {
								removeTapService(tapServer);
							}
						});
						view.getTapServerSelector().hidePopup();
					}
				});
			}
		}
		
		
	}
	
	private String extractNameFromTapService(String tapServer){
		String withoutScheme = tapServer;
		
		//remove http(s)://
		if(tapServer.startsWith("http")){
			int p = tapServer.indexOf("://");
			if(p>=0) withoutScheme = tapServer.substring(p+3);
		}
		
		int p = withoutScheme.indexOf("/");
		if(p>=0) return withoutScheme.substring(0, p);
		return withoutScheme;
	}
	
	
	/**
	 * Handles a batch of search results: ensures every service, collects the newly added tables,
	 * fetches all their columns in one request and then shows the first result's service.
	 */
	private void addTapServicesIfRequired(List<GlotsResult> results){
		String firstTapServer = null;
		Map<String, GlotsTableResult> tableResults = new HashMap<>();
		for(GlotsResult glotsResult: results){
			
			// The first result's service is shown afterwards, even when that result is not a
			// table.
			if(firstTapServer==null) firstTapServer = glotsResult.getServiceUrl();
			
			createTapServiceIfRequired(glotsResult);		
			if(glotsResult.isTable()){ 
				
				String tapServer = glotsResult.getServiceUrl();
				String table = ((GlotsTableResult)glotsResult).getTableName();
				String ivoid = glotsResult.getIvoid();
				String desc = ((GlotsTableResult)glotsResult).getDescription();
				
				if(tapTreeWidget.addTapServiceTable(tapServer, table)){ //add the table only if it wasn't already in the panel
					this.tableDataPerService.addTableToService(tapServer, table);
					// The key "table|tapServer" keeps one entry per table and service. The
					// response handler splits on "|", so the key format here and in its split must
					// match.
					tableResults.put(table + "|" + tapServer, (GlotsTableResult)glotsResult);
				}			
			}
		}
		
		//fetch the columns of all new tables in a single request
		this.addToTreeFromGlots(tableResults);		
				
		//select first tap server
		if(firstTapServer!=null) this.showTapTree(firstTapServer);
	}
	
	/**
	 * Each table is identified in the request as "table:ivoid". Example: table "s.t" with ivoid
	 * "x" becomes "s.t:x".
	 */
	private void addToTreeFromGlots(Map<String, GlotsTableResult> tableResults){
		List<String> ids = new ArrayList<>();
		for(GlotsTableResult result: tableResults.values()){
			String table = result.getTableName();
			String ivoid = result.getIvoid();			
			ids.add(table + ":" + ivoid);
		}
		
		String url = TapURLBuilder.buildGlotsGetColumnsMultiple(tapServer, ids);
		
					
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		
		try{
			builder.sendRequest(null, new RequestCallback() {				
				@Override
				public void onResponseReceived(Request request, Response response) {
					// The parsed map must use the same "table|service" keys as tableResults,
					// because the next step looks results up by those keys.
					if(200 == response.getStatusCode()){
						String csv = response.getText();
						Map<String, List<GlotsTableColumn>> allColumns = TapGlotsResultsParser.getGlotsColumnsForTableMultiple(csv);
						addToTreeFromGlots(tableResults, allColumns);
					}
					else{
						MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "Cannot retrieve columns for table(s): " + response.getText(), "400px", "100px");
					}
					// Runs for both success and error statuses; onError resets the cursor on its
					// own.
					TapUtils.showDefaultCursor();	
					
				}				
				@Override
				public void onError(Request request, Throwable exception) {
					Log.error("Error fetching external TAP results");					
					MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "Cannot retrieve columns for table(s): " + exception.getMessage(), "400px", "100px");
					TapUtils.showDefaultCursor();
				}
			});
		}catch(RequestException e){
			Log.error("Error fetching external TAP results: " + e.getMessage());
		}
	}
	
	/**
	 * Applies the batch response one table at a time, keeping the model and the tree in step as
	 * the single-table path does.
	 */
	private void addToTreeFromGlots(Map<String, GlotsTableResult> tableResults /*same object as above*/, 
			Map<String, List<GlotsTableColumn>> allColumns){
		
		for(Map.Entry<String, List<GlotsTableColumn>> e: allColumns.entrySet()){
			//for each table; key is "table|tapService"
			String id = e.getKey();
			String [] items = id.split("\\|");
			String tapService = items[1];
			GlotsTableResult glotsResult = tableResults.get(id);
			String fullQualifiedTableName = glotsResult.getTableName();
			String description = glotsResult.getDescription();
			List<GlotsTableColumn> columns = e.getValue();
			this.tableDataPerService.addColumnsForTable(tapService, fullQualifiedTableName, columns);
			addToTreeFromGlots(columns, fullQualifiedTableName, description, tapService);
		}		
	}
	
	/**
	 * Only opens the window; its results return through the bus events handled in bind.
	 */
	private void searchGlots(){
		//show the external search window
		glotsWidget.show();
	}

	private void removeTapService() {
		String tapServerSelected = view.getTapServerSelector().getSelectedValue();
		removeTapService(tapServerSelected);
	}
	
	/**
	 * Refuses a null selection and the application's own server. Otherwise, once confirmed, it
	 * deletes the service from the selector, tree and model, then shows the main tree.
	 */
	private void removeTapService(final String tapServerSelected) {
		if(tapServerSelected == null){
			MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "No TAP service selected", "400px", "100px");
			return;
		}
		//the application's own TAP server is never removed
		if(tapServer.equals(tapServerSelected)){
			MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error", "Application TAP server cannot be removed.", "400px", "100px");
			return;
		}
		
		MessageDialogHandlerFactory.getConfirmHandler().showConfirmMessage("Please, confirm you want to remove current TAP service", new MessageConfirmDialogCallback() {
			@Override
			public void onOk() {
				// The entry is selected first because the selector can delete only its selected
				// item.
				view.getTapServerSelector().setSelectedItemByValue(tapServerSelected);
				view.getTapServerSelector().deleteSelectedItem();
				tapTreeWidget.deleteTapService(tapServerSelected);
				tableDataPerService.removeService(tapServerSelected);
				showTapTree(tapServer);
				
			}

		@Override
		public void onCancel() {			
		}});
	}

	/**
	 * What the presenter needs from its UI: a place to show the current tree, the service
	 * selector, the search button and ways to add selector entries.
	 */
	public interface View{
		void setItem(Widget widget);
		DropdownListScr getTapServerSelector();
		HasClickHandlers getExtTapSearchButton();
		void addTapServerSelectorMain(String name, String value);
		void addTapServerSelectorSearch();
		/**
		 * The returned click source is where createTapServiceIfRequired attaches the removal
		 * handler for that entry.
		 */
		HasClickHandlers addTapServerSelectorItem(String name, String value);
	}
	
}
