package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;

/**
 * The sharing state of the logged user as the table tree shows it (the tables shared with them):
 * reloading it reloads the tree.
 */
public class ShareData {

	private TableData tableData;

	public ShareData(String tapContext, TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * Reloads the table tree.
	 * 
	 * @return true while the tree load is pending, false if one was already running
	 */
	public boolean doLoadDataFromServer() {
		return tableData.doLoadTableTreeFromServer();
	}

}
