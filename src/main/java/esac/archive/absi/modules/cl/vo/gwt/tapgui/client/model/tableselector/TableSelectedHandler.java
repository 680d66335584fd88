package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector;

/**
 * Called by the table selector when the user picks a table.
 */
public interface TableSelectedHandler {

	/**
	 * @param qualifiedTableName "schema.table", or null or blank when no table is selected
	 */
	void tableSelected(String qualifiedTableName);

}
