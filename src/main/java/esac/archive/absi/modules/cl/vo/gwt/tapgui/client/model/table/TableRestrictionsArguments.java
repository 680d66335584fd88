/*
 * A mutable holder with one getter and setter per field and no checks. Every field starts null and
 * stays null until set, so whoever reads it must accept null for any field.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;

/**
 * The data of one table that TableRestrictionsHandler.getInfoActions needs to build the table info
 * entries.
 */
public class TableRestrictionsArguments {

	private String name;
	private String desc;
	private String size;
	/**
	 * Kept apart from name; the extra tree item hook expects the "schema.table" form.
	 */
	private String qualifiedName;
	private DbTable dbTable;
	/**
	 * Host hook whose addExtraTreeItems appends that table's extra entries to the list being
	 * built.
	 */
	private DbTableExtraTreeItemHandler extraTreeInfo;

	public TableRestrictionsArguments() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public DbTable getDbTable() {
		return dbTable;
	}

	public void setDbTable(DbTable dbTable) {
		this.dbTable = dbTable;
	}

	public DbTableExtraTreeItemHandler getExtraTreeInfo() {
		return extraTreeInfo;
	}

	public void setExtraTreeInfo(DbTableExtraTreeItemHandler extraTreeInfo) {
		this.extraTreeInfo = extraTreeInfo;
	}

}
