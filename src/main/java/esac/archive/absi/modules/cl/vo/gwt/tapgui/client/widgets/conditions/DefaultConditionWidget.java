/*
 * Builds one condition row from a column list, an operator list, a value box and a remove button,
 * and turns the selection into an ADQL fragment. A selected list position maps to a column by
 * index, so the column list is filled in the order of columns. A column counts as numeric when its
 * data type, lowercased and with any prefix up to a colon removed, is in NUMERIC_TYPES. Numeric
 * values are written bare and all others quoted.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Column list, operator list, value box and remove button in one row. Numeric columns take a
 * number; any other column takes a text that is quoted in the expression.
 */
public class DefaultConditionWidget extends Composite implements ConditionWidget {

	private static final String GWT_BASE_ID = "ConditionWidget-";
	/**
	 * These are the only operators offered; a default operator whose trimmed text is not among
	 * them gets no explicit selection.
	 */
	private static final String[] OPERATORS = { "=", "!=", "<", "<=", ">", ">=", "LIKE" };
	private static final String[] NUMERIC_TYPES = { "short", "int", "long", "float", "double",
			"smallint", "integer", "bigint", "real", "double precision", "unsignedbyte" };

	private List<DbColumn> columns;
	private ListBox columnList;
	private ListBox operatorList;
	private TextBox value;
	private Button removeButton;

	public DefaultConditionWidget(String baseId, int id, List<DbColumn> columns,
			QueryConstants.Operator defaultOperator) {
		// A null list becomes an empty one, so the column list has no items and
		// getSelectedDbColumn returns null.
		this.columns = (columns == null) ? new ArrayList<DbColumn>() : columns;
		// Ids look like baseId + "ConditionWidget-" + id + "-ListBox-column", so rows with
		// different ids get different element ids.
		String prefix = baseId + GWT_BASE_ID + id + "-";

		columnList = new ListBox();
		columnList.getElement().setId(prefix + "ListBox-column");
		for (DbColumn column : this.columns) {
			columnList.addItem(column.getName());
		}

		operatorList = new ListBox();
		operatorList.getElement().setId(prefix + "ListBox-operator");
		for (String op : OPERATORS) {
			operatorList.addItem(op);
			// The operator text is trimmed before comparing, so a text of " >= " would select
			// ">=".
			if (op.equals(defaultOperator.toString().trim())) {
				operatorList.setSelectedIndex(operatorList.getItemCount() - 1);
			}
		}

		value = new TextBox();
		value.getElement().setId(prefix + "TextBox-value");

		removeButton = new Button("Remove");
		removeButton.getElement().setId(prefix + "Button-remove");

		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.add(columnList);
		panel.add(operatorList);
		panel.add(value);
		panel.add(removeButton);
		initWidget(panel);
	}

	@Override
	public HasClickHandlers getRemoveButton() {
		return removeButton;
	}

	@Override
	public boolean isValidValue() {
		String text = value.getText().trim();
		if (text.isEmpty() || getSelectedDbColumn() == null) {
			return false;
		}
		// Non-numeric columns accept any non-empty text, while numeric ones must parse as a
		// double: '1e3' passes and '12abc' fails.
		if (isNumeric(getSelectedDbColumn())) {
			try {
				Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getSelectedColumn() {
		DbColumn column = getSelectedDbColumn();
		return (column == null) ? null : column.getName();
	}

	@Override
	public String getSelectedExpression() {
		String op = operatorList.getItemText(operatorList.getSelectedIndex());
		String text = value.getText().trim();
		// A numeric column with operator ">=" and value '5' yields " >= 5".
		if (isNumeric(getSelectedDbColumn())) {
			return " " + op + " " + text;
		}
		// Single quotes are doubled for the ADQL string literal: operator "=" with O'Neil gives "
		// = 'O''Neil'".
		return " " + op + " '" + text.replace("'", "''") + "'";
	}

	private DbColumn getSelectedDbColumn() {
		int index = columnList.getSelectedIndex();
		// List positions match the columns list because both were filled by the same loop in the
		// constructor.
		return (index < 0) ? null : columns.get(index);
	}

	/**
	 * Data types may come with a prefix such as "adql:DOUBLE".
	 */
	private static boolean isNumeric(DbColumn column) {
		if (column == null || column.getDataType() == null) {
			return false;
		}
		String type = column.getDataType().toLowerCase();
		// Without a colon, indexOf gives -1 and substring(0) keeps the whole type; 'adql:DOUBLE'
		// becomes 'double'.
		type = type.substring(type.indexOf(':') + 1).trim();
		for (String t : NUMERIC_TYPES) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}

}
