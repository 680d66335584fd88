/*
 * Declares a table selector that is filled by clearing and adding text/value entries, reports the
 * selected table, and can be populated from schemas grouped by string key.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;

import java.util.List;
import java.util.Map;

public interface TableSelectorHandler {
	void doUpdateTableSelectorAndSetRadioButtons();
	String getSelectedTable();
	void clearSelectors();
	void addSelector(String text, String value);
	void setSelectedSelector(int index);
	void setTableSelectionHandler(TableSelectedHandler tableSelectedHandler);
	void unselectAll();

	boolean hasPopulateHandler();
	void populate(Map<String, List<DbSchema>> allSchemas);
}
