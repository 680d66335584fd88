/*
 * Builds one TableSelectionPanel from the base id and returns that same object both as the widget
 * to show and as the TableSelectorHandler, so selector calls act on the list the user sees.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.tableselector;

import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorCreator;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.tableselector.def.view.TableSelectionPanel;

/**
 * One TableSelectionPanel serving as both the widget and its handler.
 */
public class DefaultTableSelectorCreator implements TableSelectorCreator {

	private TableSelectionPanel panel;

	public DefaultTableSelectorCreator(String baseId) {
		panel = new TableSelectionPanel(baseId);
	}

	@Override
	public Widget getWidget() {
		return panel;
	}

	@Override
	public TableSelectorHandler getTableSelector() {
		return panel;
	}

}
