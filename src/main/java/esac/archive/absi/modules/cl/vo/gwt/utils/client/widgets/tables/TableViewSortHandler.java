package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

/**
 * Told when a column header is clicked, so the data can be fetched again in the new order.
 */
public interface TableViewSortHandler {

	void tableViewSortChanged(String columnName, boolean ascending, String columnSortId);

}
