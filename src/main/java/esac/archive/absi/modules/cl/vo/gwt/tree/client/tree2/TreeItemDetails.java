/*
 * Data behind a tree item: name, hierarchy, description entries, flags and a payload object.
 * TreeUtils.getTitle reads the primary and indexed flags to choose the item's tooltip and CSS
 * class.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

public interface TreeItemDetails {
	public String getTreeItemDetailsName();
	public String getHierarchy();
	public List<TreeInfo> getTreeItemDetailsDescription();
	public boolean isTreeItemDetailsIndexed();
	public boolean isTreeItemDetailsPrincipal();
	public boolean isTreeItemDetailsPrimary();
	public int getFlags();
	public Object getTreeItemDetailsData();
}
