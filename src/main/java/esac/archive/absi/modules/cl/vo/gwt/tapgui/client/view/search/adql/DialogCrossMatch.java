/*
 * Builds a form of four rows (two table lists, radius, result table name) and hands the current
 * entries to the presenter as plain strings, leaving all checking to the caller. The presenter
 * refills the lists through setTables, which keeps each list's selection when that table is still
 * offered. Only the result name is trimmed.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.CrossMatchPresenter;

import java.util.List;

/**
 * Cross-match dialog: two tables with positions, a radius in arc seconds and the name of the
 * table to create. A progress label and bar follow the cross-match job. The presenter drives it
 * through CrossMatchPresenter.View.
 */
public class DialogCrossMatch extends ProgressFormDialog implements DialogCrossMatchFunctions, CrossMatchPresenter.View {

	private static final String GWT_BASE_ID = "DialogCrossMatch-";

	/**
	 * Initial text of the radius box; it stays text because getRadius returns the box content
	 * unparsed.
	 */
	private static final String DEFAULT_RADIUS = "1";

	private final Resources resources;

	private ListBox tableA;
	private ListBox tableB;
	private TextBox radius;
	private TextBox xmatchTableName;

	public DialogCrossMatch(final String baseId, final String appTitle) {
		super();
		// The image bundle must exist before initView runs, because initView reads logoIcon for
		// the form header.
		this.resources = GWT.create(Resources.class);
		initView(baseId, appTitle);
	}

	private void initView(final String baseId, final String appTitle) {
		tableA = new ListBox();
		tableA.getElement().setId(baseId + GWT_BASE_ID + "ListBox-tableA");
		tableA.setTitle("First table (with RA and Dec)");
		tableB = new ListBox();
		tableB.getElement().setId(baseId + GWT_BASE_ID + "ListBox-tableB");
		tableB.setTitle("Second table (with RA and Dec)");

		radius = new TextBox();
		radius.getElement().setId(baseId + GWT_BASE_ID + "TextBox-radius");
		radius.setTitle("Cross-match radius in arc seconds");
		radius.setVisibleLength(8);
		radius.setText(DEFAULT_RADIUS);

		xmatchTableName = new TextBox();
		xmatchTableName.getElement().setId(baseId + GWT_BASE_ID + "TextBox-xmatchTableName");
		xmatchTableName.setTitle("Lower-case letters, digits and '_'");
		xmatchTableName.setVisibleLength(30);

		String id = baseId + GWT_BASE_ID;
		FlexTable table = createFormTable(resources.logoIcon(), appTitle + " Cross-match", id, 2);
		// Fields start at row 1; row 0 is not filled here.
		int row = 1;

		table.setWidget(row, 0, new Label("Table A:"));
		table.setWidget(row, 1, tableA);
		row++;

		table.setWidget(row, 0, new Label("Table B:"));
		table.setWidget(row, 1, tableB);
		row++;

		table.setWidget(row, 0, new Label("Radius (arcsec):"));
		table.setWidget(row, 1, radius);
		row++;

		table.setWidget(row, 0, new Label("Cross-match table name:"));
		table.setWidget(row, 1, xmatchTableName);
		row++;

		// After four fields, row is 5 here, the first row after the last field; setForm gets it
		// with the column count 2.
		setForm(table, row, 2, id, createButton("Cross-match", id + "Button-submitButton", "120px"));
	}

	/**
	 * Refills both lists; a table still offered stays selected.
	 */
	@Override
	public void setTables(List<String> tables) {
		fillList(tableA, tables);
		fillList(tableB, tables);
	}

	private void fillList(ListBox list, List<String> tables) {
		// The selection must be read before clear() empties the list, or it would be lost. For
		// example, with "b" selected and new tables [a, b, c], "b" is added as the second item and
		// index 1 is selected. If the old table is missing, no index is set explicitly.
		String selected = getSelected(list);
		list.clear();
		for (String table : tables) {
			list.addItem(table);
			if (table.equals(selected)) {
				list.setSelectedIndex(list.getItemCount() - 1);
			}
		}
	}

	private String getSelected(ListBox list) {
		int index = list.getSelectedIndex();
		// -1 means no item is selected, as with an empty list, so the getters then return null.
		if (index < 0) {
			return null;
		}
		// addItem(table) uses the text as the item value, so this is the table name.
		return list.getValue(index);
	}

	@Override
	public String getTableA() {
		return getSelected(tableA);
	}

	@Override
	public String getTableB() {
		return getSelected(tableB);
	}

	@Override
	public String getRadius() {
		return radius.getText();
	}

	@Override
	public String getXMatchTableName() {
		// Trimmed, unlike the radius, so leading or trailing spaces are not part of the new
		// table's name.
		return xmatchTableName.getText().trim();
	}

	/**
	 * Image bundle for the dialog header icon; the png is resolved from this interface's package.
	 */
	public static interface Resources extends ClientBundle {

		@ClientBundle.Source("xmatch24.png")
		ImageResource logoIcon();

	}

}
