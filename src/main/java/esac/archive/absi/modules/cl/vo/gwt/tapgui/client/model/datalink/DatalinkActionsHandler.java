/*
 * Declares callbacks for listing a table's datalinks and downloading one URL.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink;

public interface DatalinkActionsHandler {

	public void downloadDatalinks(String tableName);
	public void downloadDatalinkData(String downloadUrl);
	
}
