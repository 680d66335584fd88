/*
 * Minimal TreeItemDetails that carries only an identifier, used as the item name, and an optional
 * hierarchy string. Every flag is false and getFlags returns 0, there is no description, and the
 * data payload is the object itself.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

public class DefaultTreeItemDetails implements TreeItemDetails {
	private String id;
	private String hierarchy;

	public DefaultTreeItemDetails(String id) {
		this.id = id;
	}
	
	@Override
	public String getTreeItemDetailsName() {
		return id;
	}

	@Override
	public List<TreeInfo> getTreeItemDetailsDescription() {
		// Returns null rather than an empty list, so callers that read the description must handle
		// a missing list.
		return null;
	}

	@Override
	public boolean isTreeItemDetailsIndexed() {
		// With indexed and primary both false, TreeUtils.getTitle returns null, so the item widget
		// sets no tooltip or style class.
		return false;
	}

	@Override
	public boolean isTreeItemDetailsPrincipal() {
		return false;
	}
	
	@Override
	public boolean isTreeItemDetailsPrimary() {
		return false;
	}

	@Override
	public int getFlags() {
		return 0;
	}
	
	@Override
	public Object getTreeItemDetailsData() {
		// Returns itself, so TreeItemArgs.getData hands back this details object.
		return this;
	}

	@Override
	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

}
