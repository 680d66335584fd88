/*
 * Keeps every default rule of the base handler for a given TAP service, except that every tree
 * node starts expanded.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemWidget;

public class ExtTapTableRestrictionsHandler extends DefaultTableRestrictionsHandler implements TableRestrictionsHandler {
	public ExtTapTableRestrictionsHandler ( String tapService) {
		super(tapService);
	}
	public boolean shouldExpandTreeNode(TreeItemWidget treeItem) {
		return true;
	}
}
