package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;

import java.util.List;

/**
 * Chooser of the columns of the selected table that go into the SELECT list of the simple form.
 * Implementations must be Widgets: SearchFormPanel places them with a cast.
 */
public interface ColumnsDisplayPanel {

    void setId(String id);

    void setWidth(String width);

    /**
     * @return the columns to display; all of them when every column is chosen
     */
    List<DbColumn> getSelectedItems();

    /**
     * Back to the initial choice (all columns).
     */
    void clear();

    /**
     * Replaces the columns to choose from and resets the choice.
     */
    void setColumns(List<DbColumn> columns);

    /**
     * @return true when all columns are chosen, so no explicit field list is needed
     */
    boolean checkIfAllSelected();

}
