/*
 * Drives the ADQL query panel: it keeps the editor's table metadata, the examples dialog and the
 * external TAP field in step with the selected TAP service, and reloads a past job's query into
 * the editor. A service selection arrives as a TapSelectedEvent, which clears the form, swaps in
 * that service's table data when known and switches the examples list. A JobEvent with action
 * "Show ADQL" sends the job down one of three paths (cross-match, external TAP or local), each
 * ending with the query placed in the editor. Cross-match queries also go through a
 * TablesLoaderChecker, which calls back into tablesLoadedCheckerReady.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TableDataPerService;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TablesLoaderChecker;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ListFunctions;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapSelectedEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapSelectedEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobEventHandler;

import esavo.cl.adqleditor.client.AdqlTablesDataSource;

import java.util.List;

public class QueryPresenter implements TablesLoaderChecker.TablesLoaderCheckerHandler {
	private EventBus eventBus;
	private View view;
	/**
	 * Table metadata of the main service, read once from tableDataPerService in the constructor
	 * and used to rewrite cross-match queries.
	 */
	private TableData mainTableData;
	private TablesLoaderChecker tablesLoaderChecker;
	private String tapContext;
	
	private TableDataPerService tableDataPerService;
	
	private QueryExamplesPresenter queryExamplesPresenter;
	
	public QueryPresenter(final String appid,
						  final String tapContext,
						  final EventBus eventBus,
						  final View view,
						  final TableDataPerService tableDataPerService) {
		this.eventBus = eventBus;
		this.view = view;
		
		// The cast requires the main entry to be a TableData; any other type fails here with a
		// ClassCastException.
		mainTableData = (TableData) tableDataPerService.getMainTableData();
		this.view.setTableData(mainTableData);
		
		this.tableDataPerService = tableDataPerService;
		
		// The view itself is handed over as the query panel viewer, since View extends
		// AdqlQueryPanelViewer, so a chosen example lands in this panel's editor.
		queryExamplesPresenter = new QueryExamplesPresenter(tapContext, eventBus, view.getQueryExamplesDialog(), view);
		tablesLoaderChecker = new TablesLoaderChecker(this, mainTableData);
		this.tapContext = tapContext;
		// bind registers handlers on eventBus right away, so eventBus and view must be set before
		// it runs; the reset handler reads the tapContext field only when clicked.
		bind();
	}


	/***
	 * BIND ALL EVENTS
	 */
	private void bind() {

		
		///// JOB EVENTS
		eventBus.addHandler(JobEvent.TYPE, new JobEventHandler() {
			@Override
			public void onEvent(JobEvent event) {
				// Any other job action is ignored here.
				if (event.getAction().equals("Show ADQL")) {
					Log.debug("########## RECEIVING JOB EVENT: " + event.getAction());
					doLoadJobAdql((TapJob)event.getJob());
				}
			}
		});
		
		///// SHOW EXAMPLES
		view.getShowExamplesAnchor().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.showQueryExamples();
			}
		});
		
		view.getResetButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.clearForm();
				// Reset clears the form and then asks for the main service, named by tapContext,
				// to be selected again.
				TapGuiGraphicUtils.generateTapSelectionEvent(eventBus, tapContext);
			}
		});
		/***
		 * TAP SELECTED EVENT
		 */
		eventBus.addHandler(TapSelectedEvent.TYPE, new TapSelectedEventHandler() {
			@Override
			public void onEvent(TapSelectedEvent event) {
				final String tapServer = event.getTapServer();
				
				view.clearForm();
				view.setExtTap(tapServer);
				
				AdqlTablesDataSource tableData = tableDataPerService.getTableData(tapServer);
				// A service with no known table data keeps the previously shown tables in the
				// editor.
				if (tableData != null) {
					view.setTableData(tableData);
				}
				queryExamplesPresenter.selectExamplesService(tapServer);
			}
		});
	}
	
	/**
	 * The cross-match check comes first, so a job that is both cross-match and external is handled
	 * as a cross-match on the local service.
	 */
	private void doLoadJobAdql(TapJob job) {
		Log.debug("##### Loading ADQL query: " + job.getId());
		Log.debug("Adql query: " + job.getAdql());
		
		view.clearForm();
		
		if (job.isXmatch()) {
			showXmatchJoin(job.getAdql());
		} else if (job.isExternalTap()) {
			showExternalTap(job);
		} else {
			selectLocalTap(job.getAdql());
		}
	}
	
	private void showExternalTap(final TapJob job) {
		final String extTapUrl = job.getExternalTap();
		final String adql = job.getAdql();
		
		TapGuiGraphicUtils.generateTapSelectionEvent(eventBus, extTapUrl);
		view.setAdqlQuery(adql);
		queryExamplesPresenter.selectExamplesService(extTapUrl);
	}
	
	private void selectLocalTap(final String query) {
		TapGuiGraphicUtils.generateTapSelectionEvent(eventBus, tapContext);
		view.setAdqlQuery(query);
		queryExamplesPresenter.selectExamplesService(null);
	}
	
	/**
	 * The query is set twice: once now from the current main table data, and again when the
	 * checker reports the listed tables loaded, because the raw ADQL is passed on as extraData.
	 */
	private void showXmatchJoin(final String adql) {
		List<String> tables = TapUtils.getTablesForXmatchQuery(adql);
		tablesLoaderChecker.loadTables(tables, adql);
		final String query = TapUtils.getXmatchQuery(adql, mainTableData);
		selectLocalTap(query);
	}
	
	@Override
	public void tablesLoadedCheckerReady(List<String> selectedTables, Object extraData) {
		final String xmatchQuery = (String)extraData;
		final String query = TapUtils.getXmatchQuery(xmatchQuery, mainTableData);
		selectLocalTap(query);
	}
	
	public static interface View extends AdqlQueryPanelViewer {
		void clearForm();

		HasClickHandlers getSubmitButton();
		
		HasClickHandlers getResetButton();

		String getJobName();
		
		void setJobName(String jobName);
		
		String getExtTap();
		
		void setExtTap(String extTap);

		ListFunctions getOutputFormatList();
		
		void refreshEditor();
		
		void setTableData(AdqlTablesDataSource tableData);

		HasClickHandlers getShowExamplesAnchor();

		void showQueryExamples();

		QueryExamplesPresenter.View getQueryExamplesDialog();
	}
	
	
	/**
	 * Narrow view of the editor that lets the examples presenter set the query without seeing the
	 * whole panel.
	 */
	public static interface AdqlQueryPanelViewer {
		void setAdqlQuery(final String query);
		String getAdqlQuery();
	}
	
}
