/*
 * Hands out one shared creator of condition rows; each create call builds a new
 * DefaultConditionWidget from the given id prefix, row number, columns and default operator.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;

import java.util.List;

/**
 * Creator of the condition rows of the search form.
 */
public class ConditionWidgetFactory {

	public interface ConditionWidgetCreator {
		ConditionWidget create(String baseId, int id, List<DbColumn> columns,
				QueryConstants.Operator defaultOperator);
	}

	/**
	 * Set on the first getHandler call and kept in this static field for all later calls.
	 */
	private static ConditionWidgetCreator handler = null;

	private ConditionWidgetFactory() {
		//empty
	}

	public static ConditionWidgetCreator getHandler() {
		// Only the first call builds the creator; later calls return the same instance.
		if (handler == null) {
			handler = new ConditionWidgetCreator() {
				@Override
				public ConditionWidget create(String baseId, int id, List<DbColumn> columns,
						QueryConstants.Operator defaultOperator) {
					return new DefaultConditionWidget(baseId, id, columns, defaultOperator);
				}
			};
		}
		return handler;
	}

}
