package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered columns of a DataTable, shared by the table and all its rows.
 */
public class DataColumns {

    private List<JavaDataColumn> columns = new ArrayList<JavaDataColumn>();

    public void add(JavaDataColumn column) {
        columns.add(column);
    }

    /**
     * Names are compared ignoring case. Returns -1 for an unknown name.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            String columnName = columns.get(i).getName();
            if (columnName != null && columnName.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

}
