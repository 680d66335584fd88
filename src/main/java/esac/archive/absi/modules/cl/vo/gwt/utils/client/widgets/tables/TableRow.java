package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of TAP results: one text cell per column, in column order.
 */
public class TableRow {

	private List<String> values = new ArrayList<String>();

	public TableRow() {
	}

	/**
	 * Appends the cell of the next column.
	 */
	public void add(String value) {
		values.add(value);
	}

	public String getValue(int columnIndex) {
		return values.get(columnIndex);
	}

}
