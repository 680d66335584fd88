/*
 * addColumn fills the list in result order. Each index getter reads the column at that position,
 * so valid indexes run from 0 to getColumnCount()-1, and any other index throws
 * IndexOutOfBoundsException.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a TAP result, in result order.
 */
public class TableMetadata {

	private List<TapColumn> columns = new ArrayList<TapColumn>();

	public void addColumn(TapColumn column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public TapColumn getColumn(int i) {
		return columns.get(i);
	}

	public String getColumnName(int i) {
		return columns.get(i).getName();
	}

	public String getColumnUnits(int i) {
		return columns.get(i).getUnit();
	}

	public String getColumnUcd(int i) {
		return columns.get(i).getUcd();
	}

	public String getColumnLinkName(int i) {
		return columns.get(i).getLinkName();
	}

	public String getColumnDescription(int i) {
		return columns.get(i).getDescription();
	}

}
