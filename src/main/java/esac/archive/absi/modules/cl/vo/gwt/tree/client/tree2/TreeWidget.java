package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import com.google.gwt.user.client.ui.Tree;

/**
 * Root of a tree of TreeItemWidgets; at most one item is selected at a time.
 */
public interface TreeWidget {

	int getItemCount();

	TreeItemWidget getChild(int index);

	void add(TreeItemWidget itemWidget);

	void clear();

	/**
	 * Records item as the selected one, clearing the previous selection.
	 */
	void setSelected(TreeItemWidget item);

	Tree getTree();

}
