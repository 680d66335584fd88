/*
 * Lazily builds one shared creator whose only job is to wrap each requested tree item in a new
 * DefaultTreeItemWidget.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

public class TreeWidgetsCreatorFactory {

	private static TreeWidgetsCreator handler = null;

	private TreeWidgetsCreatorFactory() {
		// empty
	}

	/**
	 * The creator makes DefaultTreeItemWidgets.
	 */
	public static TreeWidgetsCreator getHandler() {
		// Built on the first call; every later call returns the same instance, so all trees share
		// one creator.
		if (handler == null) {
			handler = new TreeWidgetsCreator() {
				@Override
				public TreeItemWidget createTreeItemWidget(String baseId, TreeWidget tree, TreeItemArgs args) {
					return new DefaultTreeItemWidget(baseId, tree, args);
				}
			};
		}
		return handler;
	}

}
