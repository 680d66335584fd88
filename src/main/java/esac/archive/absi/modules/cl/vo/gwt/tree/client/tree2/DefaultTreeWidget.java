/*
 * Wraps a GWT Tree as the root container for TreeItemWidgets. It follows the same add and replace
 * index bookkeeping as DefaultTreeItemWidget and tracks one selected item. It turns the Tree's
 * TreeItem selection and open events into TreeItemWidget events by unwrapping each TreeItem's
 * widget.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

public class DefaultTreeWidget 
	implements TreeWidget {

	/**
	 * Appended to the caller's baseId to form the tree's DOM id.
	 */
	private static final String GWT_BASE_ID = "DefaultTreeWidget-";

	private Tree tree;
	/**
	 * Last item passed to setSelected, or null when nothing is selected.
	 */
	private TreeItemWidget selectedItem;

	public DefaultTreeWidget(final String baseId) {
		this(baseId, true);
	}
	public DefaultTreeWidget(final String baseId, final boolean avoidFocus) {
		if (avoidFocus) {
			// Creates a new tree that does not take focus.
			tree = new Tree() {
				public void setFocus(final boolean focus) { }
			};		
		} else {
			tree = new Tree();
		}
		tree.getElement().setId(baseId + GWT_BASE_ID + "Tree-tree");
		selectedItem = null;
	}
	
	public int getItemCount() {
		return tree.getItemCount();
	}
	public void clear() {
		tree.clear();
	}
	public void add(final TreeItemWidget itemWidget) {
		// Index equals the root count before the append, that is, the new item's slot; only a
		// DefaultTreeItemWidget is accepted.
		itemWidget.setIndex(tree.getItemCount());
		final TreeItem ti = tree.addItem((DefaultTreeItemWidget) itemWidget);
		itemWidget.setLink(ti);
	}
	public void replace(final TreeItemWidget current, final TreeItemWidget replacement) {
		final int index = current.getIndex();
		final TreeItem tiCurrent = (TreeItem) current.getLink();
		// Remove, then insert at the recorded index, so the other root items keep their order.
		tree.removeItem(tiCurrent);
		final TreeItem ti = tree.insertItem(index, (DefaultTreeItemWidget) replacement);
		replacement.setLink(ti);
		replacement.setIndex(index);
	}
	public void setAnimationEnabled(final boolean enabled) {
		tree.setAnimationEnabled(enabled);
	}
	public TreeItemWidget getChild(int index) {
		return (TreeItemWidget) tree.getItem(index).getWidget();
	}
	public Tree getTree() {
		return tree;
	}
	public void clearSelections() {
		if(selectedItem != null){
			// setSelected(false) unchecks the item's checkbox and restores its white background.
			selectedItem.setSelected(false);
			selectedItem = null;
		}
	}
	public void setSelected(TreeItemWidget item) {
		// The previous item is cleared only when its title reference differs from the new one's;
		// in either case the new item becomes the selected one.
		if (selectedItem != null && selectedItem.getTitle() != item.getTitle()) {
			clearSelections();
		}
		selectedItem = item;
	}

	@Override
	public String toString() {
		return "Num items: " + getItemCount();
	}
		
	public void fireEvent(GwtEvent<?> event) {
		tree.fireEvent(event);
		
	}
	public HandlerRegistration addSelectionHandler(final SelectionHandler<TreeItemWidget> handler) {
		// SelectionEvent's constructor is protected, hence the anonymous subclass; the cast
		// requires every TreeItem in the tree to wrap a TreeItemWidget.
		return tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) {
				handler.onSelection(new SelectionEvent<TreeItemWidget>((TreeItemWidget) event.getSelectedItem().getWidget()) { });
			}
		});
	}
	public HandlerRegistration addOpenHandler(final OpenHandler<TreeItemWidget> handler) {
		// Same adaptation for open events; OpenEvent's constructor is also protected.
		return tree.addOpenHandler(new OpenHandler<TreeItem>() {
			public void onOpen(OpenEvent<TreeItem> event) {
				handler.onOpen(new OpenEvent<TreeItemWidget>((TreeItemWidget) event.getTarget().getWidget()) { });
			}
		});
	}
	

}
