package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import com.google.gwt.event.dom.client.HasClickHandlers;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions.ConditionWidget;

import java.util.List;

/**
 * Container of the free "column operator value" conditions of the simple form, with the button
 * that asks for a new row and the choice of how the rows are joined. Implementations must be
 * Widgets: SearchFormPanel places them with a cast.
 */
public interface ConditionsPanel {

    void setId(String id);

    void setWidth(String width);

    List<ConditionWidget> getConditions();

    void clearConditions();

    void addCondition(ConditionWidget cw);

    void removeCondition(ConditionWidget cw);

    HasClickHandlers getNewConditionButton();

    /**
     * Columns offered to new conditions.
     */
    void setColumns(List<DbColumn> columns);

    List<DbColumn> getColumns();

    /**
     * @return the label of the chosen concatenator; exactly "If any condition" joins the
     *         conditions with OR, anything else with AND
     */
    String getSelectedFilterValue();

}
