package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemWidget;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

/**
 * Per-service rules for which schemas, tables and columns the GUI offers, which info entries a
 * table shows and which tree nodes start open.
 */
public interface TableRestrictionsHandler {
	public boolean isValidSimpleFormSchema(DbSchema schema);

	public boolean isValidSimpleFormTable(DbTable table);

	public String getDefaultSimpleFormFullQualifiedTable();

	public String getTreeDefaultExpandedTable();

	/**
	 * Whether only tables with hierarchy should be shown
	 * 
	 * @return
	 */
	public boolean showTablesWithHierarchyOnly();

	/**
	 * May return the given list itself or a filtered one, so callers should not assume a separate
	 * copy.
	 */
	public List<DbColumn> getSimpleFormConditionsColumns(List<DbColumn> columns);

	/**
	 * Builds a list containing all the info actions that must be shown when
	 * displaying the table info
	 * 
	 * @param tableRestrictionsArguments
	 * @return
	 */
	public List<TreeInfo> getInfoActions(final TableRestrictionsArguments tableRestrictionsArguments);
	public String getTapService();
	/**
	 * Whether the given tree item should be initially expanded or not
	 * @param widgetTapSchemasTable
	 * @return
	 */
	public boolean shouldExpandTreeNode(TreeItemWidget widgetTapSchemasTable);
}
