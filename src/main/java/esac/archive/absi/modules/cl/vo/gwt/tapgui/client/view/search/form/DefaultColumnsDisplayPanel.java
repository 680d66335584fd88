package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.MultipleDropdownList;

import java.util.ArrayList;
import java.util.List;

/**
 * Default column chooser: a check box dropdown with one item per column of the selected table.
 * No item checked, or all of them, means "Any": every column is displayed.
 */
public class DefaultColumnsDisplayPanel extends Composite implements ColumnsDisplayPanel {

    private static final String GWT_BASE_ID = "DefaultColumnsDisplayPanel-";

    private static final int LIST_WIDTH_EM = 20;

    private String baseId;

    private List<DbColumn> columns = new ArrayList<DbColumn>();

    private MultipleDropdownList columnsList;

    private SimplePanel listHolder;

    public DefaultColumnsDisplayPanel(String baseId) {
        this.baseId = baseId;

        Label label = new Label("Columns to display:");
        label.setStyleName("header");

        listHolder = new SimplePanel();
        columnsList = createList();
        listHolder.setWidget(columnsList);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        panel.add(label);
        panel.add(listHolder);

        initWidget(panel);
    }

    private MultipleDropdownList createList() {
        MultipleDropdownList list = new MultipleDropdownList(baseId + GWT_BASE_ID, LIST_WIDTH_EM);
        list.setTitle("Columns to display");
        return list;
    }

    @Override
    public void setId(String id) {
        getElement().setId(id);
    }

    @Override
    public List<DbColumn> getSelectedItems() {
        if (columnsList.isAnySelection()) {
            return new ArrayList<DbColumn>(columns);
        }
        List<DbColumn> selected = new ArrayList<DbColumn>();
        // Items were added in the order of the columns list, so the indexes match.
        for (int i = 0; i < columns.size(); i++) {
            if (columnsList.getListItemAtIndex(i).getValue()) {
                selected.add(columns.get(i));
            }
        }
        return selected;
    }

    @Override
    public void clear() {
        columnsList.clear();
    }

    @Override
    public void setColumns(List<DbColumn> columns) {
        this.columns = new ArrayList<DbColumn>();
        if (columns != null) {
            this.columns.addAll(columns);
        }
        // The dropdown cannot drop items, so a new one is built for the new table.
        columnsList = createList();
        for (DbColumn column : this.columns) {
            columnsList.addItem(column.getName(), column.getName());
        }
        listHolder.setWidget(columnsList);
    }

    @Override
    public boolean checkIfAllSelected() {
        return columnsList.isAnySelection();
    }

}
