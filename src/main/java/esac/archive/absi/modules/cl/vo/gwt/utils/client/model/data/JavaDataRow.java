package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cell data.
 */
public class JavaDataRow implements DataRow {

    /** The cell values of this row. */
    private List<String> data;

    /** The row index of this data object. */
    private int rowIndex;

    private DataColumns dataColumns;

    /**
     * Initialize this data object with the given row index.
     */
    public JavaDataRow(DataColumns dataColumns, int rowIndex) {
        this.dataColumns = dataColumns;
        this.rowIndex = rowIndex;
        // Cells start empty and are filled with add in column order.
        data = new ArrayList<>();
    }

    @Override
    public DataColumns getDataColumns() {
        return dataColumns;
    }

    @Override
    public void set(int index, String value) {
        // Only replaces an existing cell, so an index at or past the cells added so far throws
        // IndexOutOfBoundsException.
        data.set(index, value);
    }

    @Override
    public void set(String name, String value) {
        int index = dataColumns.getColumnIndex(name);
        // An unknown column name is ignored without error.
        if (index < 0) {
            return;
        }
        set(index, value);
    }

    @Override
    public String get(int index) {
        return data.get(index);
    }

    @Override
    public String get(String name) {
        int index = dataColumns.getColumnIndex(name);
        // An unknown column returns null, the same as a null cell.
        if (index < 0) {
            return null;
        }
        return get(index);
    }

    @Override
    public void add(String value) {
        data.add(value);
    }

    /**
     * Empty the cell data list.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Get the iterator of this cell data.
     * @return the iterator.
     */
    public Iterator<String> getData() {
        return data.iterator();
    }

    /**
     * Get the row index of this cell data.
     * @return the row index.
     */
    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public String toString() {
        return "Row index: " + rowIndex + " Num cols: " + data.size();
    }
}
