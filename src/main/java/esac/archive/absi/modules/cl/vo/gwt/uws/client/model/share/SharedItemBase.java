/*
 * Holds a shared resource: its id, numeric type, owner, title, description and hierarchy, plus the
 * SharedItem entries that record whom it is shared with. It presents the resource as a tree node
 * through TreeItemDetails. The tree reads only the title and description, and the node data is the
 * object itself. No ordering is defined for these objects.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.ArrayList;
import java.util.List;

public class SharedItemBase implements TreeItemDetails {
	private String resourceId;
	private int resourceType;
	private String ownerid;
	private String title;	
	private String description;
	private String hierarchy;
	
	private List<SharedItem> sharedItems;

	public SharedItemBase() {
	}

	/**
	 * Assigns every scalar field except hierarchy; sharedItems and hierarchy stay null.
	 */
	public SharedItemBase(String resourceId, int resourceType, String title, String description, String ownerid) {
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		this.description = description;
		this.title = title;
		this.ownerid = ownerid;
	}
	
	/**
	 * A null sharedItems argument leaves the list null rather than empty; otherwise the entries
	 * are copied into a new ArrayList, so the caller's list can change without affecting this
	 * object.
	 */
	public SharedItemBase(String resourceId, int resourceType, String title, String description, String ownerid, List<SharedItem> sharedItems) {
		this(resourceId, resourceType, title, description, ownerid);
		if (sharedItems != null) {
			this.sharedItems = new ArrayList<SharedItem>();
			this.sharedItems.addAll(sharedItems);
		}
	}
	
	/**
	 * Copies via the six-argument constructor, so the list is new but its SharedItem entries are
	 * shared with si; hierarchy is not carried over, and si must not be null.
	 */
	public SharedItemBase(SharedItemBase si) {
		this(si.resourceId, si.resourceType, si.title, si.description, si.ownerid, si.sharedItems);		
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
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
	
	public List<SharedItem> getSharedItems() {
		return sharedItems;
	}
	
	/**
	 * Keeps the caller's list by reference, unlike the constructors, so later edits to that list
	 * show up here.
	 */
	public void setSharedItems(List<SharedItem> sharedItems) {
		this.sharedItems = sharedItems;
	}

	// Implements TreeItemDetails interface

	@Override
	public String getTreeItemDetailsName() {
		return getTitle();
	}

	@Override
	public List<TreeInfo> getTreeItemDetailsDescription() {
		// A fresh two-entry list labelled Name and Description is built on every call; either
		// value may be null.
		List<TreeInfo> info = new ArrayList<TreeInfo>();
		info.add(new TreeInfo("Name", getTitle()));
		info.add(new TreeInfo("Description", getDescription()));
		return info;
	}

	/**
	 * The node is never marked indexed, principal or primary, and carries flag value 0.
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
		// Returning the object itself lets tree code cast the node data back to SharedItemBase.
		return this;
	}

	@Override
	public String getHierarchy() {
		// Only setHierarchy assigns this; no constructor sets or copies it.
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;		
	}
}
