/*
 * Keeps a list of condition widgets and a vertical panel showing them, and changes both together
 * in addCondition, removeCondition and clearConditions, so the rows on screen follow the list
 * order. setColumns only stores the columns for whoever builds new conditions, and it also drops
 * every current row. The all/any choice starts on "all", and its label text is what
 * getSelectedFilterValue hands back.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions.ConditionWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Default conditions panel: a header row with the "Add condition" button and the all/any
 * choice, and below it one row per condition widget.
 */
public class DefaultConditionsPanel extends Composite implements ConditionsPanel {

    private static final String GWT_BASE_ID = "DefaultConditionsPanel-";

    /**
     * Callers compare these labels by text: exactly ANY_CONDITION means OR and anything else means
     * AND, so rewording them changes how queries are joined.
     */
    public static final String ALL_CONDITIONS = "If all conditions";
    public static final String ANY_CONDITION = "If any condition";

    private Button newConditionButton;

    private ListBox filterList;

    private VerticalPanel conditionsContainer;

    /**
     * Parallel to the children of conditionsContainer; each entry's asWidget is one row there.
     */
    private List<ConditionWidget> conditions = new ArrayList<ConditionWidget>();

    private List<DbColumn> columns = new ArrayList<DbColumn>();

    public DefaultConditionsPanel(String baseId) {
        Label label = new Label("Conditions:");
        label.setStyleName("header");

        newConditionButton = new Button("Add condition");
        newConditionButton.getElement().setId(baseId + GWT_BASE_ID + "Button-newConditionButton");

        filterList = new ListBox();
        filterList.getElement().setId(baseId + GWT_BASE_ID + "ListBox-filterList");
        filterList.addItem(ALL_CONDITIONS);
        filterList.addItem(ANY_CONDITION);
        // Index 0 is ALL_CONDITIONS, so a new panel joins its conditions with AND.
        filterList.setSelectedIndex(0);

        HorizontalPanel header = new HorizontalPanel();
        header.setSpacing(5);
        header.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        header.add(label);
        header.add(newConditionButton);
        header.add(filterList);

        conditionsContainer = new VerticalPanel();
        conditionsContainer.getElement().setId(baseId + GWT_BASE_ID + "VerticalPanel-conditionsContainer");

        VerticalPanel panel = new VerticalPanel();
        panel.add(header);
        panel.add(conditionsContainer);

        initWidget(panel);
    }

    @Override
    public void setId(String id) {
        getElement().setId(id);
    }

    @Override
    public List<ConditionWidget> getConditions() {
        // Returns the panel's own list, not a copy. Rows must still go through addCondition and
        // removeCondition so the list and the container stay in step.
        return conditions;
    }

    @Override
    public void clearConditions() {
        conditions.clear();
        conditionsContainer.clear();
    }

    @Override
    public void addCondition(ConditionWidget cw) {
        conditions.add(cw);
        conditionsContainer.add(cw.asWidget());
    }

    @Override
    public void removeCondition(ConditionWidget cw) {
        conditions.remove(cw);
        // If cw was never added, both removals find nothing and the panel is unchanged.
        conditionsContainer.remove(cw.asWidget());
    }

    @Override
    public HasClickHandlers getNewConditionButton() {
        return newConditionButton;
    }

    @Override
    public void setColumns(List<DbColumn> columns) {
        // Stores the given list itself, not a copy, and getColumns returns that same list. A null
        // argument is stored as null.
        this.columns = columns;
        // Rows built for the previous table name columns it may not have.
        clearConditions();
    }

    @Override
    public List<DbColumn> getColumns() {
        return columns;
    }

    @Override
    public String getSelectedFilterValue() {
        // For example, after the user picks the second item this returns "If any condition".
        return filterList.getItemText(filterList.getSelectedIndex());
    }

}
