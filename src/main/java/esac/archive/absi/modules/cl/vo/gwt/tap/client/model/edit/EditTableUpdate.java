package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The changes to one user table: its name and its edited columns, keyed by column name in the
 * order they were added.
 */
public class EditTableUpdate {

	private String tableName;
	private Map<String, TableUpdateColumn> columns;

	public EditTableUpdate(String tableName) {
		this.tableName = tableName;
		this.columns = new LinkedHashMap<String, TableUpdateColumn>();
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * A column with the same name replaces the earlier one.
	 */
	public void addColumn(TableUpdateColumn column) {
		columns.put(column.getName(), column);
	}

	public Map<String, TableUpdateColumn> getColumns() {
		return columns;
	}

	public int getNumColumns() {
		return columns.size();
	}

}
