/*
 * Placeholder details for intermediate path nodes built by TreeUtils.createHierarchy. They hold
 * only a name and an optional hierarchy, all flags are false, and the data payload is the object
 * itself.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

public class EmptyTreeItemDetails implements TreeItemDetails {
	private String name;
	private String hierarchy;

	public EmptyTreeItemDetails(String name) {
		this.name = name;
	}
	
	@Override
	public String getTreeItemDetailsName() {
		return name;
	}

	@Override
	public List<TreeInfo> getTreeItemDetailsDescription() {
		// No description list; callers get null rather than an empty list.
		return null;
	}

	@Override
	public boolean isTreeItemDetailsIndexed() {
		// With every flag false, TreeUtils.getTitle returns null, so placeholder nodes get no
		// column tooltip or style.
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
		// TreeItemArgs.getData returns this object for placeholder items.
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
