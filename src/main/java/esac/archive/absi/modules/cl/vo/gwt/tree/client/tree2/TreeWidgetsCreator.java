package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

/**
 * Creates the item widgets of a tree.
 */
public interface TreeWidgetsCreator {

	TreeItemWidget createTreeItemWidget(String baseId, TreeWidget tree, TreeItemArgs args);

}
