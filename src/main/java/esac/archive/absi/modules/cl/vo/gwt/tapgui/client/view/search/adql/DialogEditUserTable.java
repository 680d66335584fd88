/*
 * setTableData rebuilds the dialog for a selection. Each table gets a bold label and a block,
 * which is filled at once when its columns are loaded; otherwise it shows a loading label while
 * tableData fetches them, and the tableColumnsDataLoaded callback fills it later. The editors map
 * is the shared state: a null value marks a pending table and a list marks a shown one.
 * getTablesToBeUpdated skips pending tables. Each ColumnEditor keeps the DbColumn it was built
 * from and compares its widgets with it to find changes.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.EditTableUpdate;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.TableUpdateColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.EditUserTablePresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog to edit the column metadata of the selected user tables: UCD, utype, indexed and the
 * RA/Dec/flux/mag flags. One block per table lists its columns; columns not loaded yet are asked
 * from the table data and shown when they arrive. Only changed columns are sent. The presenter
 * drives it through EditUserTablePresenter.View.
 */
public class DialogEditUserTable extends ProgressFormDialog
		implements DialogEditUserTableFunctions, EditUserTablePresenter.View, TableData.TableColumnsListener {

	private static final String GWT_BASE_ID = "DialogEditUserTable-";

	/** Flags edited here; the other bits (e.g. primary key) are kept as they are. */
	private static final int[] EDITED_FLAGS = new int[] {
			Utils.TAP_COLUMN_TABLE_FLAG_RA,
			Utils.TAP_COLUMN_TABLE_FLAG_DEC,
			Utils.TAP_COLUMN_TABLE_FLAG_FLUX,
			Utils.TAP_COLUMN_TABLE_FLAG_MAG };

	/**
	 * Header order matches ColumnEditor.addTo: name, UCD, utype and indexed, then the flags in
	 * EDITED_FLAGS order from column 4.
	 */
	private static final String[] HEADERS = new String[] {
			"Column", "UCD", "UType", "Indexed", "RA", "Dec", "Flux", "Mag" };

	private final Resources resources;

	private String baseId;

	/**
	 * Source of the columns; this dialog registers as its columns listener once for each distinct
	 * instance.
	 */
	private TableData tableData;

	/** Column editors per selected table, in selection order; null while the columns load. */
	private Map<String, List<ColumnEditor>> editors = new LinkedHashMap<String, List<ColumnEditor>>();

	/** Block of each selected table. */
	private Map<String, SimplePanel> tableBlocks = new LinkedHashMap<String, SimplePanel>();

	private VerticalPanel tablesPanel;

	public DialogEditUserTable(final String baseId, final String appTitle) {
		super();
		this.baseId = baseId;
		this.resources = GWT.create(Resources.class);
		initView(appTitle);
	}

	private void initView(final String appTitle) {
		tablesPanel = new VerticalPanel();
		tablesPanel.getElement().setId(baseId + GWT_BASE_ID + "VerticalPanel-tablesPanel");
		tablesPanel.setSpacing(4);
		ScrollPanel scrollPanel = new ScrollPanel(tablesPanel);
		scrollPanel.setSize("720px", "300px");

		String id = baseId + GWT_BASE_ID;
		FlexTable table = createFormTable(resources.logoIcon(), appTitle + " Edit user tables", id, 1);
		int row = 1;

		table.setWidget(row, 0, scrollPanel);
		row++;

		setForm(table, row, 1, id, createButton("Update", id + "Button-submitButton", "80px"));
	}

	/**
	 * Shows one block per selected table, with the columns as they are now.
	 */
	public void setTableData(List<String> selectedTables, TableData tableData) {
		// Registering only for a new instance stops repeated openings from adding this listener
		// again; a listener on a replaced TableData is not removed here.
		if (this.tableData != tableData) {
			this.tableData = tableData;
			tableData.addTableColumnsListener(this);
		}
		// All three are cleared so that tables of a previous selection neither take late column
		// callbacks nor end up in the updates.
		editors.clear();
		tableBlocks.clear();
		tablesPanel.clear();

		for (String table : selectedTables) {
			Label tableLabel = new Label(table);
			tableLabel.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
			SimplePanel block = new SimplePanel();
			tablesPanel.add(tableLabel);
			tablesPanel.add(block);
			tableBlocks.put(table, block);

			if (tableData.areTableColumnsLoaded(table)) {
				showColumns(table);
			} else {
				// A null placeholder keeps the table's place in the LinkedHashMap's selection
				// order; the later put by showColumns replaces the value without moving the key.
				editors.put(table, null);
				block.setWidget(new Label("Loading columns..."));
				tableData.loadColumnsForTable(table);
			}
		}
	}

	@Override
	public void tableColumnsDataLoaded(String qualifiedTableName) {
		// Callbacks for tables outside the current selection, or for tables already shown, are
		// ignored. A repeated load event therefore does not rebuild the editors and discard edits.
		if (tableBlocks.containsKey(qualifiedTableName) && editors.get(qualifiedTableName) == null) {
			showColumns(qualifiedTableName);
		}
	}

	private void showColumns(String table) {
		FlexTable columnsTable = new FlexTable();
		columnsTable.setCellPadding(2);
		for (int i = 0; i < HEADERS.length; i++) {
			columnsTable.setWidget(0, i, new Label(HEADERS[i]));
		}
		columnsTable.getRowFormatter().setStyleName(0, "tapgui-FlexTable-bold");

		List<ColumnEditor> columnEditors = new ArrayList<ColumnEditor>();
		int row = 1;
		// Row 0 holds the headers, so the first column goes to row 1, the second to row 2, and so
		// on.
		for (DbColumn column : tableData.getColumnsForTable(table)) {
			ColumnEditor editor = new ColumnEditor(column);
			editor.addTo(columnsTable, row);
			columnEditors.add(editor);
			row++;
		}
		// Replacing the null placeholder marks the table as shown for tableColumnsDataLoaded and
		// getTablesToBeUpdated.
		editors.put(table, columnEditors);
		tableBlocks.get(table).setWidget(columnsTable);
	}

	@Override
	public List<EditTableUpdate> getTablesToBeUpdated() {
		List<EditTableUpdate> updates = new ArrayList<EditTableUpdate>();
		for (Map.Entry<String, List<ColumnEditor>> e : editors.entrySet()) {
			// Tables whose columns are still loading have no editors and are left out.
			if (e.getValue() == null) {
				continue;
			}
			EditTableUpdate update = new EditTableUpdate(e.getKey());
			for (ColumnEditor editor : e.getValue()) {
				if (editor.isChanged()) {
					update.addColumn(editor.getUpdate());
				}
			}
			// A table with no changed column adds nothing, so an untouched dialog returns an empty
			// list.
			if (update.getNumColumns() > 0) {
				updates.add(update);
			}
		}
		return updates;
	}

	/**
	 * The edit widgets of one column, with the values it had when shown.
	 */
	private static class ColumnEditor {

		private DbColumn column;
		private TextBox ucd;
		private TextBox utype;
		private CheckBox indexed;
		private CheckBox[] flags;

		ColumnEditor(DbColumn column) {
			this.column = column;
			ucd = new TextBox();
			// A null UCD or utype shows as an empty box; isChanged uses the same mapping, so an
			// untouched null still counts as unchanged.
			ucd.setText(nonNull(column.getUcd()));
			utype = new TextBox();
			utype.setText(nonNull(column.getUtype()));
			indexed = new CheckBox();
			indexed.setValue(column.isIndexed());
			flags = new CheckBox[EDITED_FLAGS.length];
			for (int i = 0; i < EDITED_FLAGS.length; i++) {
				flags[i] = new CheckBox();
				// A box starts ticked when any bit of its flag is set in the column's flags.
				flags[i].setValue((column.getFlags() & EDITED_FLAGS[i]) > 0);
			}
		}

		void addTo(FlexTable table, int row) {
			table.setWidget(row, 0, new Label(column.getName()));
			table.setWidget(row, 1, ucd);
			table.setWidget(row, 2, utype);
			table.setWidget(row, 3, indexed);
			for (int i = 0; i < flags.length; i++) {
				table.setWidget(row, 4 + i, flags[i]);
			}
		}

		/**
		 * Starts from the original flags so bits outside EDITED_FLAGS pass through, then sets or
		 * clears each edited bit from its box. Example: original RA plus one other bit, with RA
		 * unticked and Dec ticked, gives Dec plus that other bit.
		 */
		int getFlags() {
			int value = column.getFlags();
			for (int i = 0; i < EDITED_FLAGS.length; i++) {
				if (flags[i].getValue()) {
					value |= EDITED_FLAGS[i];
				} else {
					value &= ~EDITED_FLAGS[i];
				}
			}
			return value;
		}

		boolean isChanged() {
			// Texts are trimmed before the comparison, so added surrounding spaces alone are not a
			// change; getUpdate sends the same trimmed texts.
			return !ucd.getText().trim().equals(nonNull(column.getUcd()))
					|| !utype.getText().trim().equals(nonNull(column.getUtype()))
					|| indexed.getValue() != column.isIndexed()
					|| getFlags() != column.getFlags();
		}

		TableUpdateColumn getUpdate() {
			// Sends every editable value of a changed column, not just the changed ones, with the
			// merged flags turned into ids by Utils.getFlagIds.
			return new TableUpdateColumn(column.getName(), ucd.getText().trim(), utype.getText().trim(),
					indexed.getValue(), Utils.getFlagIds(getFlags()));
		}

		private static String nonNull(String s) {
			return (s == null) ? "" : s;
		}
	}

	public static interface Resources extends ClientBundle {

		@ClientBundle.Source("database_prompt_b64x64.png")
		ImageResource logoIcon();

	}

}
