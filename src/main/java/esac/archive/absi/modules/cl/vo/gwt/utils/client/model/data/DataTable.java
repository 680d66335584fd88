/*
 * Collects a parsed result: columns go into one DataColumns object, which getDataColumns exposes,
 * and rows go into a list kept in insertion order.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VO result: its columns and its rows.
 */
public class DataTable {

    private DataColumns dataColumns = new DataColumns();
    private List<DataRow> rows = new ArrayList<DataRow>();

    public void addColumn(JavaDataColumn column) {
        dataColumns.add(column);
    }

    public DataColumns getDataColumns() {
        return dataColumns;
    }

    public void addRow(DataRow row) {
        rows.add(row);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the table itself.
     */
    public List<DataRow> getRows() {
        return rows;
    }

}
