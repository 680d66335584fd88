package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory;

import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;

/**
 * Hook given by the application to render one TAP results column (chosen by name and ucd) its own
 * way, for example as a link or an image, instead of plain text.
 */
public interface TableRowColumnDelegateHandler {

	/**
	 * @param columnIndex index of the column's cell in each TableRow
	 */
	Column<TableRow, ?> getColumn(int columnIndex);

}
