package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.tableselector.def.view;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectedHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorHandler;

import java.util.List;
import java.util.Map;

/**
 * Default table chooser of the simple search form: a list of the tables the form can search. The
 * presenter fills it; a choice by the user is passed to the TableSelectedHandler.
 */
public class TableSelectionPanel extends Composite implements TableSelectorHandler {

	private static final String GWT_BASE_ID = "TableSelectionPanel-";

	private ListBox tables;
	private TableSelectedHandler tableSelectedHandler;

	public TableSelectionPanel(String baseId) {
		Label label = new Label("Table:");
		label.addStyleName("tapgui-FlexTable-bold");

		tables = new ListBox();
		tables.getElement().setId(baseId + GWT_BASE_ID + "ListBox-tables");
		tables.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				if (tableSelectedHandler != null) {
					tableSelectedHandler.tableSelected(getSelectedTable());
				}
			}
		});

		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(5);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.add(label);
		panel.add(tables);
		initWidget(panel);
	}

	/**
	 * The list shows a selection as soon as it is set, so there is nothing to refresh.
	 */
	@Override
	public void doUpdateTableSelectorAndSetRadioButtons() {
	}

	@Override
	public String getSelectedTable() {
		int index = tables.getSelectedIndex();
		return (index < 0) ? null : tables.getValue(index);
	}

	@Override
	public void clearSelectors() {
		tables.clear();
	}

	@Override
	public void addSelector(String text, String value) {
		tables.addItem(text, value);
		// A new list has nothing chosen until the presenter or the user chooses.
		tables.setSelectedIndex(-1);
	}

	@Override
	public void setSelectedSelector(int index) {
		tables.setSelectedIndex(index);
	}

	@Override
	public void setTableSelectionHandler(TableSelectedHandler tableSelectedHandler) {
		this.tableSelectedHandler = tableSelectedHandler;
	}

	@Override
	public void unselectAll() {
		tables.setSelectedIndex(-1);
	}

	/**
	 * The presenter fills this selector itself.
	 */
	@Override
	public boolean hasPopulateHandler() {
		return false;
	}

	@Override
	public void populate(Map<String, List<DbSchema>> allSchemas) {
	}

}
