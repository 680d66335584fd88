package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory;

import com.google.gwt.user.cellview.client.Column;

/**
 * Supplies one ready-built column of a CellTable.
 */
public interface TableColumnFactory<T, C> {

	Column<T, C> getColumn();

}
