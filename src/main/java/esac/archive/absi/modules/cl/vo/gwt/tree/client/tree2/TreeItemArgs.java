/*
 * Mutable bundle of settings handed to an item widget at construction. Each shorter constructor
 * chains to the five-argument one, with tapServerUrl or hierarchy left null when omitted. The
 * display flags start false and must be set before the widget is built, because the widget reads
 * them only while building its view; the icon type can still change later through
 * setItemWidgetIcon.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import com.google.gwt.event.shared.EventBus;

public class TreeItemArgs {
	private String title;
	private boolean showSelected;
	private boolean showDetails;
	private boolean neededErrorIcon;
	/**
	 * Null leaves the widget's icon panel empty.
	 */
	private WidgetIconType widgetIconType;
	/**
	 * Read by the widget for getName, its tooltip and style, and getData, so it must be non-null
	 * for those.
	 */
	private TreeItemDetails details;
	private String hierarchy;
	private EventBus eventBus;
	private String tapServerUrl;
	
	public TreeItemArgs(EventBus eventBus, String title, TreeItemDetails treeItemDetails) {
		this(null, eventBus, title, treeItemDetails, null);
	}

	public TreeItemArgs(String tapServerUrl, EventBus eventBus, String title, TreeItemDetails treeItemDetails) {
		this(tapServerUrl, eventBus, title, treeItemDetails, null);
	}
	
	public TreeItemArgs(EventBus eventBus, String title, TreeItemDetails treeItemDetails, String hierarchy) {
		this(null, eventBus, title, treeItemDetails, hierarchy);
	}

	public TreeItemArgs(String tapServerUrl, EventBus eventBus, String title, TreeItemDetails treeItemDetails, String hierarchy) {
		this.title = title;
		this.details = treeItemDetails;
		this.hierarchy = hierarchy;
		this.eventBus = eventBus;
		this.tapServerUrl = tapServerUrl;
	}

	/**
	 * @return the tapService
	 */
	public String getTapService() {
		return tapServerUrl;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Delegates to the details; both details classes here return themselves.
	 */
	public Object getData() {
		return details.getTreeItemDetailsData();
	}

	public boolean isShowSelected() {
		return showSelected;
	}

	public void setShowSelected(boolean showSelected) {
		this.showSelected = showSelected;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
	}

	public WidgetIconType getWidgetIconType() {
		return widgetIconType;
	}

	public void setWidgetIconType(WidgetIconType widgetIconType) {
		this.widgetIconType = widgetIconType;
	}
	
	public TreeItemDetails getDetails() {
		return details;
	}

	public boolean isNeededErrorIcon() {
		return neededErrorIcon;
	}

	public void setNeededErrorIcon(boolean neededErrorIcon) {
		this.neededErrorIcon = neededErrorIcon;
	}

	/**
	 * Separate from the details' own hierarchy field; createHierarchy fills this one with the
	 * slash-joined ancestor path.
	 */
	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	
	
}
