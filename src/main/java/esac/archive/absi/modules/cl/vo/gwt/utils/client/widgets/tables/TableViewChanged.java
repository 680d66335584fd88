package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

/**
 * Told when the visible range of a paged table changes, so the rows of that range can be
 * fetched.
 */
public interface TableViewChanged {

	/**
	 * @return true when a fetch was started
	 */
	boolean tableViewChanged(int start, int size);

}
