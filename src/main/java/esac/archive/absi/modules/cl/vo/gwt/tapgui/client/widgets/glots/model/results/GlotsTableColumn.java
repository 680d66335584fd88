package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbColumn;

/**
 * A column of an external TAP table, from the GloTS "get_columns" answer, with the service and
 * table it belongs to.
 */
public class GlotsTableColumn extends XmlDbColumn {

	private String tapServer;
	private String ivoid;
	private String tableName;
	private String std;

	public GlotsTableColumn(int id, String name, String desc) {
		super(id, name, desc);
	}

	public String getTapServer() {
		return tapServer;
	}

	public void setTapServer(String tapServer) {
		this.tapServer = tapServer;
	}

	public void setIvoid(String ivoid) {
		this.ivoid = ivoid;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setStd(String std) {
		this.std = std;
	}

}
