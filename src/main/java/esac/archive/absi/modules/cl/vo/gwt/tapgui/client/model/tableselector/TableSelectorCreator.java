package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector;

import com.google.gwt.user.client.ui.Widget;

/**
 * Builds the table selector: the widget shown in the simple form and the handler that drives it.
 * Both belong to the same selector.
 */
public interface TableSelectorCreator {

	Widget getWidget();

	TableSelectorHandler getTableSelector();

}
