/*
 * Reports when the columns of a chosen set of tables have all loaded. The constructor registers
 * this object as a column listener on the given TableData. loadTables resets the tracking map,
 * marks a load as pending and requests each table's columns. Each callback marks its table done,
 * and once no entry is false it clears the pending flag and passes the original list and extra
 * data to the handler.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TablesLoaderChecker implements TableData.TableColumnsListener{

	private TablesLoaderCheckerHandler handler;
	private TableData tableData;
	private boolean loadPending;
	private Map<String, Boolean> tablesLoaded;
	private List<String> selectedTables;
	private Object extraData;

	public TablesLoaderChecker(TablesLoaderCheckerHandler handler, TableData tableData){
		this.handler = handler;
		this.tableData = tableData;

		this.loadPending = false;
		this.tablesLoaded = new HashMap<String, Boolean>();

		tableData.addTableColumnsListener(this);

	}

	public void loadTables(List<String> selectedTables, Object extraData){
		this.selectedTables = selectedTables;
		this.extraData = extraData;

		this.tablesLoaded.clear();

		for (String t : selectedTables) {
			this.tablesLoaded.put(t, false);
		}

		// Set before the requests below so that a callback fired inside loadColumnsForTable is
		// still counted. With an empty list no request is sent, and the handler is never called.
		this.loadPending = true;

		for ( String t : selectedTables) {
			tableData.loadColumnsForTable(t);
		}
	}

	@Override
	public void tableColumnsDataLoaded(String qualifiedTableName) {

		if ( loadPending ){
			// A name outside the selection is stored as true, so it never blocks completion.
			tablesLoaded.put(qualifiedTableName, true);
			if ( isLoadFinished() ){
				loadPending = false;

				handler.tablesLoadedCheckerReady(selectedTables, extraData);
			}
		}
	}

	private boolean isLoadFinished(){
		for( Boolean b : tablesLoaded.values() ){
			if (!b) return false;
		}

		return true;
	}

	public interface TablesLoaderCheckerHandler {
		public void tablesLoadedCheckerReady(List<String> selectedTables, Object extraData);
	}




}
