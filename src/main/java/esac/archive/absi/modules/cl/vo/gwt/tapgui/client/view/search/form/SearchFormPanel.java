/*
 * Builds the search form view: a geometrical search panel, a caller-supplied table selection
 * widget, condition rows, a display-column chooser, a message panel and a button bar with a result
 * limit, stacked in a FlexTable inside a scroll panel. The presenter reads the user's choices
 * through the View getters (selected fields, extra conditions, concatenator, limit, selected
 * geometry view) and attaches handlers to the exposed buttons. doValidateSearchForm clears the
 * message panel, then runs the geometry, column and condition checks, which add their errors to
 * it. Target error handling is passed to an optional TargetErrorHandler, and without one the form
 * reports no extra message.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.SearchFormPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalFilePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPositionPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.GeometricalSearchPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.validator.GeometricalPanelValidator;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.conditions.ConditionWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.AttributeLite;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchFormPanel holds the search form panels and the basic structure for the
 * query; the way of building the adql depends on this configuration.
 */
public class SearchFormPanel extends Composite implements SearchFormPresenter.View {

    /**
     * Prefix added after the caller's baseId to build element ids for the sub-panels; the three
     * buttons use it without baseId.
     */
    private static final String GWT_BASE_ID = "SearchFormPanel-";

    /** Width of panel. */
    private static final String PANEL_WIDTH = "800px";

    /** Width of message panel. */
    private static final String MESSAGE_PANEL_WIDTH = "800px";

    /** A panel that can choose different geometrical tools to query the archive. */
    private GeometricalSearchPanel geometricalSearchPanel;

    /** The button for launching adqlQueryService. */
    private Button submitButton;
    
    /** The button for viewing the adql query.*/
    private Button adqlQueryButton;

    /** The button for clear the form.*/
    private Button resetForm;

    /** Message Panel for the whole page. */
    private MessagePanel messagePanel;

    /**
     * Wraps the caller-supplied table selection widget so it gets the same decorated frame as the
     * other sections.
     */
    private DecoratorPanel tableSelectionDecorator;

    // To add conditions
    private ConditionsPanel conditionsPanel;
    private DecoratorPanel conditionsDecorator;

    // To display columns for a table
    private ColumnsDisplayPanel columnsDisplayPanel;
    private DecoratorPanel columnsDisplayDecorator;
    /** Currently resolved target. */
    TapGuiResolvedTarget resolvedTarget = null;
    /**
     * Fixed list of result limits; getMaxNumResults parses the selected entry back into a number.
     */
    private ListBox maxNumResults;
    /**
     * Icon bundle for the buttons, created once in the constructor.
     */
    private final Resources resources;

    /**
     * @param messagePanel that is shared by other panels in the page.
     */
    public SearchFormPanel(String baseId, String tapContext, Widget tableSelectionPanel,
            SearchRadiusValue searchRadiusDefaultValue, MessagePanel messagePanel, TargetErrorHandler targetErrorHandler) {
        // GWT.create generates the bundle implementation; this must run before initView, which
        // reads the icons when it builds the buttons.
        this.resources = GWT.create(Resources.class);

        // A shared panel passed in is used as is and placed in this form's layout; with null, the
        // form creates its own panel with a fixed width.
        this.messagePanel = messagePanel;
        if (this.messagePanel == null) {
            this.messagePanel = new MessagePanel();
            this.messagePanel.setWidth(MESSAGE_PANEL_WIDTH);
        }

        // May be null, in which case hasTargetErrorExtraMsg answers false and
        // processTargetErrorExtraMsg does nothing.
        this.targetErrorHandler = targetErrorHandler;

        // Runs last because it reads messagePanel and resources, which are set above.
        initView(baseId, tapContext, tableSelectionPanel, searchRadiusDefaultValue);
    }

    /**
     * Initialize and add to panel the query form.
     * @param baseId prefix for the element ids
     * @param tapContext
     * @param tableSelectionPanel the widget used to choose a table
     * @param searchRadiusDefaultValue default radius for the geometrical search
     */
    private void initView(String baseId, String tapContext, Widget tableSelectionPanel,
            SearchRadiusValue searchRadiusDefaultValue) {

        // Table to choose from
        this.tableSelectionDecorator = new DecoratorPanel();
        // In GWT a widget has one parent, so adding the table selection widget here detaches it
        // from any container it was in before.
        this.tableSelectionDecorator.setWidget(tableSelectionPanel);

        // Position panel
        geometricalSearchPanel = new GeometricalSearchPanel(
                baseId + GWT_BASE_ID, tapContext, searchRadiusDefaultValue, messagePanel, "search");
        geometricalSearchPanel.getElement().setId(baseId + GWT_BASE_ID
                        + "GeometricalSearchPanel-geometricalSearchPanel");
        // Fixed 120px height for the geometrical area, the same width as the other sections.
        geometricalSearchPanel.setSize(PANEL_WIDTH, "120px");

        // Conditions selection
        this.conditionsPanel = new DefaultConditionsPanel(baseId + GWT_BASE_ID);
        this.conditionsPanel.setId(baseId + GWT_BASE_ID + "DefaultConditionsPanel-ConditionsPanel");
        this.conditionsPanel.setWidth(PANEL_WIDTH);
        this.conditionsDecorator = new DecoratorPanel();
        // The field's declared type is ConditionsPanel, so it is cast to hand it to the decorator;
        // the instance must be a Widget or the cast fails at runtime.
        this.conditionsDecorator.setWidget((Widget) conditionsPanel);
        this.conditionsDecorator.setHeight("40px");

        // Columns display panel selection
        this.columnsDisplayPanel = new DefaultColumnsDisplayPanel(baseId + GWT_BASE_ID);
        this.columnsDisplayPanel.setId(baseId + GWT_BASE_ID + "DefaultColumnsDisplayPanel-ColumnsDisplayPanel");
        this.columnsDisplayPanel.setWidth(PANEL_WIDTH);
        this.columnsDisplayDecorator = new DecoratorPanel();
        // Same cast as for the conditions panel, for the display-column chooser.
        this.columnsDisplayDecorator.setWidget((Widget) columnsDisplayPanel);
        this.columnsDisplayDecorator.setHeight("40px");

        // Max. results widgets
        HorizontalPanel maxNumResultsHorPanel = new HorizontalPanel();
        maxNumResultsHorPanel.setSpacing(5);
        maxNumResultsHorPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        Label maxNumResultsLabel = new Label("Max. number of results: ");
        maxNumResultsLabel.setStyleName("header");
        maxNumResults = new ListBox();
        // addItem with text only makes each item's value equal to its text, which getMaxNumResults
        // relies on when it parses the value.
        maxNumResults.addItem("100");
        maxNumResults.addItem("500");
        maxNumResults.addItem("1000");
        maxNumResults.addItem("2000");
        // Index 1 makes "500" the default limit.
        maxNumResults.setSelectedIndex(1);
        maxNumResultsHorPanel.add(maxNumResultsLabel);
        maxNumResultsHorPanel.add(maxNumResults);

        //Button for launching adqlQuery
        this.submitButton = TapGuiGraphicUtils.createButton("Submit Query",
        		new Image(resources.searchIcon()));
        this.submitButton.getElement().setId(GWT_BASE_ID + "submitButton");

        // Reset button. Clears the screen;
        this.resetForm = TapGuiGraphicUtils.createButton("Reset Form",
        		new Image(resources.RedoIcon()));
        this.resetForm.getElement().setId(GWT_BASE_ID + "resetForm");

        // adqlQuery button. Generates the adql query
        this.adqlQueryButton = TapGuiGraphicUtils.createButton("Show Query",
        		new Image(resources.AdqIcon()));
        this.adqlQueryButton.getElement().setId(GWT_BASE_ID + "adqlQueryButton");
        // Spacing panels
        SimplePanel sp1 = new SimplePanel();
        sp1.setSize("10px", "5px");
        SimplePanel sp2 = new SimplePanel();
        sp2.setSize("10px", "5px");
        SimplePanel sp3 = new SimplePanel();
        sp3.setSize("10px", "5px");
        // Bottom buttons panel
        HorizontalPanel hPanelButtons = new HorizontalPanel();
        // Left to right: limit selector, spacer, Reset, spacer, Show Query, spacer, Submit.
        hPanelButtons.add(maxNumResultsHorPanel);
        hPanelButtons.add(sp1);
        hPanelButtons.add(resetForm);
        hPanelButtons.add(sp2);
        hPanelButtons.add(adqlQueryButton);
        hPanelButtons.add(sp3);
        hPanelButtons.add(submitButton);

        hPanelButtons.setCellHorizontalAlignment(sp1, HasHorizontalAlignment.ALIGN_RIGHT);
        hPanelButtons.setCellHorizontalAlignment(sp2, HasHorizontalAlignment.ALIGN_RIGHT);
        hPanelButtons.setCellHorizontalAlignment(maxNumResultsHorPanel, HasHorizontalAlignment.ALIGN_LEFT);
        hPanelButtons.setCellHorizontalAlignment(resetForm, HasHorizontalAlignment.ALIGN_RIGHT);
        hPanelButtons.setCellHorizontalAlignment(adqlQueryButton, HasHorizontalAlignment.ALIGN_RIGHT);
        hPanelButtons.setCellHorizontalAlignment(submitButton, HasHorizontalAlignment.ALIGN_RIGHT);

        // Building the search panel.
        FlexTable table = new FlexTable();
        table.setCellPadding(2);
        table.addStyleName("tapgui-FlexTable-SearchFormPanel");
        FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
        // Counter increments after each section, giving rows 0 to 5: geometry, table choice,
        // conditions, columns, messages, buttons.
        int row = 0;

        //geometrical search panel
        table.setWidget(row, 0, geometricalSearchPanel);
        // The geometry, conditions and columns rows span two columns; the table choice, message
        // and button rows use only column 0.
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // Table to choose from
        table.setWidget(row, 0, tableSelectionDecorator);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // conditions list box
        table.setWidget(row, 0, conditionsDecorator);
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // columns for display box
        table.setWidget(row, 0, columnsDisplayDecorator);
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // Messages sit just above the button bar, aligned to the top of their cell.
        table.setWidget(row, 0, messagePanel);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        row++;
        table.setWidget(row, 0, hPanelButtons);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        row++;
        ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.add(table);
        // initWidget makes the scroll panel the composite's root, so the whole form scrolls as one
        // unit.
        initWidget(scrollPanel);
    }

    @Override
    public boolean doValidateSearchForm() {
        Log.debug("Into doValidateSearchForm");

        // The result is false when the geometry check fails, no display column is chosen, or a
        // condition value is invalid; the other flags keep their initial true.
        boolean geometricalPanelValidated = true;
        boolean observationPanelValidated = true;
        boolean proposalPanelValidated = true;

        boolean resultsFilterValidated = true;
        boolean epicCataloguePanelValidated = true;
        boolean extraConditionsValidated = true;
        // Cleared first so that errors from an earlier validation do not remain; each check below
        // then adds its own messages.
        messagePanel.clean();
        // The validator is given this view, so it reads the geometry inputs through the getters of
        // this class.
        GeometricalPanelValidator geometricalPanelValidator = new GeometricalPanelValidator(this);
        geometricalPanelValidated = geometricalPanelValidator.validate();
        Log.debug("\tgeometricalPanelValidated = " + geometricalPanelValidated);

        List<DbColumn> selectedItems = columnsDisplayPanel.getSelectedItems();
        // The column check runs even when the geometry check has failed, so the user sees both
        // kinds of error at once.
        if (selectedItems.size() < 1) {
        	resultsFilterValidated = false;
            messagePanel.addErrorMessage("Please select at least one column to display");
        }      

        extraConditionsValidated = validateExtraConditions();

        return geometricalPanelValidated && observationPanelValidated
        && proposalPanelValidated
        && resultsFilterValidated
        && epicCataloguePanelValidated
        && extraConditionsValidated;
    }

    /**
     * @return false if any condition has an invalid value.
     */
    private boolean validateExtraConditions() {
        // A null or empty condition list counts as valid.
        List<ConditionWidget> conditions = conditionsPanel.getConditions();
        if (conditions == null) {
            return true;
        }
        if (conditions.size() < 1) {
            return true;
        }
        // Stops at the first invalid condition, so at most one condition error is shown per
        // validation.
        for (ConditionWidget cw : conditions) {
            if (!cw.isValidValue()) {
                getMessagePanel().addErrorMessage("Invalid condition value for column '"
                        + cw.getSelectedColumn() + "'.");
                return false;
            }
        }
        return true;
    }

    @Override
    public HasClickHandlers getSearchButton() {
        return submitButton;
    }
    
    @Override
    public HasClickHandlers getAdqlSearchButton() {
        return adqlQueryButton;
    }

    @Override
    public HasClickHandlers getClearFormButton() {
        return this.resetForm;
    }

    /**
     * Clear all panels.
     */
    @Override
    public void clearAll() {
        // Clears the position and file inputs, drops the resolved target, empties conditions and
        // column choices, clears messages and enables Submit.
        geometricalSearchPanel.getPositionOptionsPanel().clearSearchFields();
        resolvedTarget = null;
        // Hidden together with resetting resolvedTarget, so no stale target stays on screen.
        geometricalSearchPanel.getPositionOptionsPanel().hideResolvedTargetPanel();
        geometricalSearchPanel.getFileOptionsPanel().clearSearchFields();
        conditionsPanel.clearConditions();
        columnsDisplayPanel.clear();
        messagePanel.clean();
        submitButton.setEnabled(true);
    }

    @Override
    public TextBox getSearchTextBox() {
        return geometricalSearchPanel.getPositionOptionsPanel().getNameTextBox();
    }

    @Override
    public MessagePanel getMessagePanel() {
        return messagePanel;
    }

    @Override
    public int getGeometrySearchTypeSelected() {
        // Index of the selected geometry tab: 0 is position, 1 is file, as mapped in
        // getGeometricalSelectedView.
        return geometricalSearchPanel.getPositionFileTabLayoutPanel().getTabBar().getSelectedTab();
    }

    @Override
    public GeometricalPositionPresenter.View getGeometricalPositionView() {
        return geometricalSearchPanel.getPositionOptionsPanel();
    }

    @Override
    public GeometricalFilePresenter.View getGeometricalFileView() {
        return geometricalSearchPanel.getFileOptionsPanel();
    }

    @Override
    public GeometricalPresenter.View getGeometricalSelectedView() {
        // Any index other than 1, including the -1 TabBar returns when no tab is selected, falls
        // back to the position panel.
        switch(getGeometrySearchTypeSelected()) {
        case 0: return geometricalSearchPanel.getPositionOptionsPanel();
        case 1:return geometricalSearchPanel.getFileOptionsPanel();
        default: return geometricalSearchPanel.getPositionOptionsPanel();
        }
    }

    /**
     * Adds a new condition row.
     * @param cw
     */
    @Override
    public void addCondition(ConditionWidget cw) {
        this.conditionsPanel.addCondition(cw);
    }

    @Override
    public HasClickHandlers getNewConditionButton() {
        return this.conditionsPanel.getNewConditionButton();
    }

    /**
     * Removes a condition row.
     * @param cw
     */
    @Override
    public void removeCondition(ConditionWidget cw) {
        this.conditionsPanel.removeCondition(cw);

    }

    /**
     * Sets the columns list that user can choose for conditions
     * filter.
     * @param columns
     */
    @Override
    public void setConditionsColumns(List<DbColumn> columns) {
        this.conditionsPanel.setColumns(columns);
    }

    /**
     * Sets the columns list that user can choose for display
     * @param columns
     */
    @Override
    public void setDisplayColumns(List<DbColumn> columns) {
        this.columnsDisplayPanel.setColumns(columns);
    }

    /**
     * Gets the list of columns that will be part of the adql list of fields
     * to fetch.
     * @return an empty list if all columns are selected
     */
    @Override
    public List<AttributeLite> getSelectedFields(boolean includeTableName) {
        List<AttributeLite> fields;

        // If all columns are selected no explicit field list is returned
        if (this.columnsDisplayPanel.checkIfAllSelected()) {
            return new ArrayList<AttributeLite>();
        }

        fields = new ArrayList<AttributeLite>();
        List<DbColumn> selectedFields = this.columnsDisplayPanel.getSelectedItems();
        AttributeLite attribute;
        for (DbColumn db : selectedFields) {
        	if(includeTableName) {
        		 // For example, column "ra" of table "cat" gives first argument "cat.ra" and
        		 // second argument "ra"; without the table name both are "ra".
        		 attribute = new AttributeLite(db.getTable().getName() + "." + db.getName(), db.getName());
        	} else {
        		attribute = new AttributeLite(db.getName(), db.getName());
        	}
           
            fields.add(attribute);
        }
        return fields;
    }

    /**
     * Gets the list of conditions the user has entered.
     * @return null if there are no conditions
     */
    @Override
    public List<String> getExtraConditions() {
        // Returns null rather than an empty list when there are no conditions, unlike
        // getSelectedFields.
        List<ConditionWidget> conditions = conditionsPanel.getConditions();
        if (conditions == null) {
            return null;
        }
        if (conditions.size() < 1) {
            return null;
        }
        List<String> extraConditions = new ArrayList<String>();
        for (ConditionWidget cw : conditions) {
            // Column and expression are joined with no separator, so any space or operator must
            // come from getSelectedExpression; e.g. "mag" and " > 12" give "mag > 12".
            extraConditions.add( cw.getSelectedColumn() + cw.getSelectedExpression());
        }
        return extraConditions;
    }

    @Override
    public Integer getMaxNumResults() {
        try {
        // Parses the selected item's value, e.g. "500" gives 500; any failure, such as index -1
        // when nothing is selected, gives 2000.
        return new Integer(maxNumResults.getValue(maxNumResults.getSelectedIndex()));
        }catch(Exception e) {
            return 2000;
        }
    }

    @Override
    public String getConditionConcatenator() {
        // Returned unchanged from the conditions panel's selection.
        return this.conditionsPanel.getSelectedFilterValue();
    }

    @Override
    public List<DbColumn> getColumns() {
        // Comes from the conditions panel, i.e. the list passed to setConditionsColumns, not the
        // display-column list.
        return this.conditionsPanel.getColumns();
    }

    public interface Resources extends ClientBundle {

        /**
         * The search button icon.
         */
        @Source("search-icon.png")
        @ImageResource.ImageOptions(flipRtl = true)
        ImageResource searchIcon();


        @Source("arrow-redo-icon_24d.png")
        @ImageResource.ImageOptions(flipRtl = true)
        ImageResource RedoIcon();

        @Source("database-query-gray.png")
        @ImageResource.ImageOptions(flipRtl = true)
        ImageResource AdqIcon();


    }

    /**
     * Declared here but assigned in the constructor.
     */
    private TargetErrorHandler targetErrorHandler;

    @Override
    public boolean hasTargetErrorExtraMsg(String targetName) {
        // Without a handler no target has an extra error message.
        if (targetErrorHandler != null) {
            return targetErrorHandler.hasTargetErrorExtraMsg(targetName);
        }
        return false;
    }

    @Override
    public void processTargetErrorExtraMsg(String targetName) {
        // Does nothing when no handler was given.
        if (targetErrorHandler != null) {
            targetErrorHandler.processTargetErrorExtraMsg(targetName);
        }
    }
}
