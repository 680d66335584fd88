/*
 * Holds a sharing group's ids, title, description, hierarchy path and member list, and presents
 * the group as a tree node through TreeItemDetails. Tree display reads only the title and
 * description. The node data handed back is the group object itself. Both orderings, compareTo and
 * the Comparator form, go through compare. That method puts null groups and null titles first and
 * otherwise orders by title text.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SharedGroup implements TreeItemDetails, Comparable<SharedGroup>, Comparator<SharedGroup> {
	private String groupid;
	private String ownerid;
	private String title;
	private String description;
	private String hierarchy;
	
	private List<SharedUser> users;

	public SharedGroup() {
	}
	
	/**
	 * Goes through the five-argument constructor, so the member list is copied into a new
	 * ArrayList but its SharedUser entries are the same objects; hierarchy is not copied and stays
	 * null, and sg must not be null.
	 */
	public SharedGroup(SharedGroup sg) {
		this(sg.groupid, sg.ownerid, sg.title, sg.description, sg.getUsers());
	}
	
	public SharedGroup(String groupid, String ownerid, String title, String description) {
		this.groupid = groupid;
		this.ownerid = ownerid;
		this.title = title;
		this.description = description;		
	}

	/**
	 * A null users argument leaves the list null rather than empty; any other list is copied, so
	 * later changes to the caller's list do not reach this group.
	 */
	public SharedGroup(String groupid, String ownerid, String title, String description, List<SharedUser> users) {
		this(groupid, ownerid, title, description);
		if (users != null) {
			this.users = new ArrayList<SharedUser>();
			this.users.addAll(users);
		}
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<SharedUser> getUsers() {
		return users;
	}

	/**
	 * Stores the caller's list without copying, unlike the constructors, and getUsers hands back
	 * that same live list.
	 */
	public void setUsers(List<SharedUser> users) {
		this.users = users;		
	}
	
	// Implements TreeItemDetails interface
	
	@Override
	public String getTreeItemDetailsName() {
		return getTitle();
	}

	@Override
	public List<TreeInfo> getTreeItemDetailsDescription() {
		// Builds a fresh two-entry list on each call, labelled Name and Description; either value
		// may be null.
		List<TreeInfo> info = new ArrayList<TreeInfo>();
		info.add(new TreeInfo("Name", getTitle()));
		info.add(new TreeInfo("Description", getDescription()));
		return info;
	}

	/**
	 * The group node is never marked indexed, principal or primary, and getFlags reports no flags.
	 */
	@Override
	public boolean isTreeItemDetailsIndexed() {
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
		// Returning the object itself lets tree code cast the node data back to SharedGroup.
		return this;
	}

	@Override
	public int compareTo(SharedGroup o) {
		return compare(this, o);
	}

	@Override
	public int compare(SharedGroup o1, SharedGroup o2) {		
		// Nulls sort before non-null values at both levels: compare(null, g) is -1, and a group
		// whose title is null sorts ahead of one titled "Alpha".
		if (o1 == null && o2 == null) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}

		String name = o1.getTitle();
		String otherName = o2.getTitle();
		if (name == null && otherName == null) {
			return 0;
		}
		if (name == null) {
			return -1;
		}
		if (otherName == null) {
			return 1;
		}

		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because 'Z' has a
		// lower char value than 'a'.
		return name.compareTo(otherName);
	}

	@Override
	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}
}
