package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.IsWidget;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeWidget;

/**
 * View of the table tree of one TAP service, with its action buttons.
 */
public interface TapTreeView extends IsWidget {

	TreeWidget getItemsTree();

	HasClickHandlers getUploadTableButton();

	HasClickHandlers getRemoveTableButton();

	HasClickHandlers getXMatchButton();

	HasClickHandlers getTableEditButton();

	HasClickHandlers getShareTableButton();

	void setRemovalRunning(boolean running);

	void enableActions(boolean enable);

}
