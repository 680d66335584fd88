package esac.archive.absi.modules.cl.vo.gwt.tree.client.error;

/**
 * Error attached to a tree item; the item shows it in red with an error icon.
 */
public interface TreeItemTableError {

	/**
	 * Shows the error to the user.
	 */
	void displayError();

}
