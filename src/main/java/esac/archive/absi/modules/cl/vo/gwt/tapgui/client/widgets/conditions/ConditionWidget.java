package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * One removable "column operator value" filter row of the search form.
 */
public interface ConditionWidget extends IsWidget {

	HasClickHandlers getRemoveButton();

	/**
	 * @return false when the value is empty or does not fit the column's data type.
	 */
	boolean isValidValue();

	String getSelectedColumn();

	/**
	 * Operator and value as they follow the column name in ADQL, e.g. " = 5" or " LIKE 'M3%'".
	 */
	String getSelectedExpression();

}
