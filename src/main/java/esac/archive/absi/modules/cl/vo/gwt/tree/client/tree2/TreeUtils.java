/*
 * Static helpers for a depth-first title search over a tree or subtree, for building a chain of
 * placeholder nodes for a path, and for mapping column flags to a tooltip and CSS class.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import com.google.gwt.event.shared.EventBus;

public class TreeUtils {
	/**
	 * Searches the tree depth-first for the first item with the given title.
	 */
	public static TreeItemWidget findItem(final TreeWidget root, final String title) {
		if (root == null) return null;
		
		int childCount = root.getItemCount();
		for (int i = 0; i < childCount; i++) {
			TreeItemWidget tiw = root.getChild(i);
			// A null title never matches. Each child is tested before its own descendants and
			// before the next child, so the result is the first match in pre-order.
			if (title != null && title.equals(tiw.getTitle()))
				return tiw;
			
			// Descends through the TreeItemWidget overload below.
			tiw = findItem(tiw, title);
			if (tiw != null) return tiw;
		}
		
		return null;		
	}
	
	/**
	 * Searches the descendants of the item depth-first for the first one with the given title.
	 */
	public static TreeItemWidget findItem(final TreeItemWidget parent, final String title) {
		if (parent == null) return null;
		
		int childCount = parent.getItemCount();
		for (int i = 0; i < childCount; i++) {
			TreeItemWidget tiw = parent.getChild(i);
			if (title != null && title.equals(tiw.getTitle()))
				return tiw;
			
			tiw = findItem(tiw, title);
			if (tiw != null) return tiw;
		}
		
		return null;		
	}
	
	
    /**
     * ids is a path of names, and the first index of them already exist above parent. Nodes for
     * ids[index] to the end are created, each a child of the previous one, with the first added to
     * parent. The deepest created node is returned, or null when index is at least ids.length.
     * Every created node gets the same hierarchy, ids[0..index-1] joined by "/". For ids
     * {"a","b","c"} with index 1, b goes under parent and c under b, both with hierarchy "a", and
     * c is returned.
     */
    public static TreeItemWidget createHierarchy(final String baseId, final EventBus eventBus, final TreeWidget tree, final TreeItemWidget parent, final int index, final String[] ids) {
        
    	final StringBuilder sb = new StringBuilder();    	
    	 // First build the path of the levels that already exist
		for (int i = 0; i < index; i++) {
			if (i == 0) {
				sb.append(ids[0]);
			}
			else {
				sb.append("/").append(ids[i]);
			}
		}
		TreeItemWidget lastNode = null;
		for (int i = index; i < ids.length; i++) {
			final TreeItemArgs args = new TreeItemArgs(eventBus, ids[i], new EmptyTreeItemDetails(ids[i]), sb.toString());
			// The concrete widget class is whatever the factory's registered handler creates.
			final TreeItemWidget nodeItem = TreeWidgetsCreatorFactory.getHandler().createTreeItemWidget(baseId, tree, args);
			
			if (lastNode == null) {
				parent.add(nodeItem);
			} else {
				lastNode.add(nodeItem);
			}
			lastNode = nodeItem;
		}
		return lastNode;
    }
    
	public static String[] getTitle(TreeItemDetails details) {
		String[] titleAndCss = null;
		
		// Primary takes precedence: a primary indexed column gets the combined text with the
		// bold-primary class, and an indexed column alone gets the plain bold class.
		if (details.isTreeItemDetailsPrimary()) {
			if (details.isTreeItemDetailsIndexed()) {
				titleAndCss =  new String[] { "Primary & Indexed column", "esdc-gwt-vo-FlexTable-bold-primary" };
			} else {
				titleAndCss =  new String[] { "Primary column", "esdc-gwt-vo-FlexTable-bold-primary" };
			}
		} else if (details.isTreeItemDetailsIndexed()) {
			titleAndCss =  new String[] { "Indexed column", "esdc-gwt-vo-FlexTable-bold" };
		}
		return titleAndCss;
	}


}
