/*
 * Shows a dialog with a glass overlay that lists example ADQL queries in a two-column table of
 * description and displayed query text, and serves as the view for the query examples presenter.
 * The constructor builds the whole layout once: a title row with icon and label, a scrolling
 * examples table that holds only its header row, and a Cancel button. setQueryExamples stores the
 * list, retitles the dialog and rebuilds the table rows, so table row n (counting from 1) matches
 * list index n−1. Callers attach click handlers through getCancelButton and getTableHandler, and
 * getExampleForEvent turns a table click into the full query of the clicked example.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.adql.AdqlQueryItem;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.QueryExamplesPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.table2.FlexTableAdvanced;

import java.util.List;

public class DialogQueryExamples extends DialogBox implements QueryExamplesPresenter.View {

    public interface Resources extends ClientBundle {
        @ImageResource.ImageOptions(flipRtl = true)
        @Source("database_prompt_b64x64.png")
        ImageResource logoIcon();

        @ImageResource.ImageOptions(flipRtl = true)
        @Source("search-icon.png")
        ImageResource searchIcon();

    }

    /**
     * Every element id is built as baseId + this prefix + widget kind and name, e.g. baseId +
     * "DialogQueryExamples-Button-cancelButton", so dialogs created with different baseId values
     * get distinct ids.
     */
    private static final String GWT_BASE_ID = "DialogQueryExamples-";

    /**
     * Generated through deferred binding; the title panel takes its logo image from this bundle.
     */
    private final Resources resources = GWT.create(Resources.class);

    // Buttons
    private Button cancelButton;

    /**
     * Stays null until setQueryExamples is called; populateExamplesTable then renders only the
     * header, while getExample needs it non-null.
     */
    private List<AdqlQueryItem> examples;
    private FlexTableAdvanced examplesTable;
    private Label examplesTableDescription;
    private Label examplesTableAdql;
    private String baseId;
    /**
     * Created in createTitlePanel during construction and kept so setQueryExamples can change the
     * title later.
     */
    private Label searchLabel;
    /**
     * Kept as the fallback title prefix when setQueryExamples receives a null baseTitle.
     */
    private String appTitle;

    public DialogQueryExamples(String baseId, String appTitle) {
        super();
        this.baseId = baseId;
        this.appTitle=appTitle;
        this.initView(baseId, appTitle);
    }

    private void initView(String baseId, String appTitle) {

        // The glass panel covers the page behind the dialog while it is shown.
        this.setGlassEnabled(true);
        this.setSize("800px","500px");

        // Title panel
        Widget titlePanel = createTitlePanel(appTitle);
        titlePanel.getElement().setId(
                baseId + GWT_BASE_ID + "Widget-titlePanel");

        // Buttons panel
        HorizontalPanel buttonsPanel = new HorizontalPanel();
        buttonsPanel.setSpacing(10);
        buttonsPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        cancelButton = new Button("Cancel");
        cancelButton.getElement().setId(
                baseId + GWT_BASE_ID + "Button-cancelButton");
        cancelButton.setSize("180px", "30px");
        cancelButton.setStyleName("google-button-esa");

        buttonsPanel.add(cancelButton);

        // Header labels of the examples table
        examplesTableDescription = new Label("Description");
        examplesTableDescription.getElement().setId(
                baseId + GWT_BASE_ID + "Label-examplesTableDescription");

        examplesTableAdql = new Label("ADQL query");
        examplesTableAdql.getElement().setId(
                baseId + GWT_BASE_ID + "Label-examplesTableAdql");

        examplesTable = this.getExamplesTable();
        examplesTable.getElement().setId(
                baseId + GWT_BASE_ID + "FlexTable-examplesTable");
        // examples is still null at this point, so this first call builds only the header row.
        populateExamplesTable();

        // Add the examples table to the layout
        ScrollPanel spExamples = new ScrollPanel();
        spExamples.setWidget(examplesTable);
        spExamples.setSize("700px", "400px");

        // Main Table
        FlexTable table = new FlexTable();
        table.setCellPadding(2);
        table.addStyleName("tapgui-FlexTable-SearchFormPanel");

        FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

        // Title
        int row = 0;
        table.setWidget(row, 0, titlePanel);
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0,
                HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter
        .setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // Examples table
        table.setWidget(row, 0, spExamples);
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0,
                HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter
        .setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // Buttons
        table.setWidget(row, 0, buttonsPanel);
        cellFormatter.setHorizontalAlignment(row, 0,
                HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        row++;



        // Raises the dialog's stacking order so it is drawn above page content with a lower
        // z-index.
        this.getElement().getStyle().setZIndex(100);
        this.setWidget(table);
    }

    private Widget createTitlePanel(String appTitle) {

        Image icon = new Image(resources.logoIcon());

        // Same default text that setQueryExamples writes back when given a null baseTitle.
        searchLabel = new Label(appTitle+" Query examples");
        searchLabel.setStyleName("tapgui-Label-XXL");
        FlexTable panel = new FlexTable();
        panel.setCellPadding(0);
        panel.setCellSpacing(5);
        HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
        cellFormatter.setHorizontalAlignment(0, 0,
                HasHorizontalAlignment.ALIGN_RIGHT);
        cellFormatter.setHorizontalAlignment(0, 1,
                HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(0, 0,
                HasVerticalAlignment.ALIGN_MIDDLE);
        cellFormatter.setVerticalAlignment(0, 1,
                HasVerticalAlignment.ALIGN_MIDDLE);

        panel.setWidget(0, 0, icon);
        panel.setWidget(0, 1, searchLabel);

        return panel;
    }

    private FlexTableAdvanced getExamplesTable() {
        FlexTableAdvanced table = new FlexTableAdvanced("#FFFFFF", "#F6F9FF",
                "#eeeeee", true, 1);

        table.setCellPadding(8);
        table.setCellSpacing(8);
        table.addStyleName("tapgui-FlexTable-SearchFormPanel");

        return table;
    }

    private void populateExamplesTable() {
        // Header row
        FlexTable.FlexCellFormatter cellFormatter = examplesTable.getFlexCellFormatter();
        // Clearing first lets this method run again on each setQueryExamples call without keeping
        // old rows; the same two header Label instances are put back into row 0.
        examplesTable.removeAllRows();
        int row = 0;
        examplesTable.setWidget(row, 0, this.examplesTableDescription);
        examplesTable.setWidget(row, 1, this.examplesTableAdql);
        cellFormatter.addStyleName(row, 0, "tapgui-FlexTable-bold");
        cellFormatter.addStyleName(row, 1, "tapgui-FlexTable-bold");
        cellFormatter.setHorizontalAlignment(row, 0,
                HasHorizontalAlignment.ALIGN_LEFT);
        cellFormatter
        .setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        cellFormatter.setHorizontalAlignment(row, 1,
                HasHorizontalAlignment.ALIGN_LEFT);
        cellFormatter
        .setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;

        // With no examples, the table keeps just its header.
        if (examples == null) {
            return;
        }

        for (AdqlQueryItem aqi : examples) {
            // A null description becomes an empty string before sanitizing; SimpleHtmlSanitizer
            // keeps only a small set of simple formatting tags and escapes everything else.
            HTML description = new HTML(SimpleHtmlSanitizer.sanitizeHtml(
                    aqi.getDescription() == null ? "" : aqi.getDescription()));
            // The id suffix is the table row, so the first example gets "-1", the second "-2", and
            // so on.
            description.getElement().setId(
                    baseId + GWT_BASE_ID + "Label-description-" + row);
            // External TAP examples are shown in black at normal weight, and all others in the
            // colour #003366.
            if (aqi.isExternalTap()) {
                description.getElement().getStyle().setProperty("color", "black");
                description.getElement().getStyle().setFontWeight(Style.FontWeight.NORMAL);
            }
            else {
                description.getElement().getStyle().setProperty("color", "#003366");
            }

            // The table shows getVisibleQuery, while getExample returns getQuery, so the displayed
            // text and the text handed back can differ.
            HTML adql = new HTML(SimpleHtmlSanitizer.sanitizeHtml(
                    aqi.getVisibleQuery() == null ? "" : aqi.getVisibleQuery()));
            adql.getElement()
            .setId(
                    baseId + GWT_BASE_ID + "HTML-adql-" + row);
            examplesTable.setWidget(row, 0, description);
            examplesTable.setWidget(row, 1, adql);
            cellFormatter.setHorizontalAlignment(row, 0,
                    HasHorizontalAlignment.ALIGN_LEFT);
            cellFormatter.setVerticalAlignment(row, 0,
                    HasVerticalAlignment.ALIGN_TOP);
            cellFormatter.setHorizontalAlignment(row, 1,
                    HasHorizontalAlignment.ALIGN_LEFT);
            cellFormatter.setVerticalAlignment(row, 1,
                    HasVerticalAlignment.ALIGN_TOP);

            cellFormatter.addStyleName(row, 0, "header");

            // Set row background
            if (row % 2 != 0) {
                cellFormatter.addStyleName(row, 0, "tapgui.backgroundList1");
                cellFormatter.addStyleName(row, 1, "tapgui.backgroundList1");

            }

            row++;

        }

    }

    /**
     * @return the cancelButton
     */
    @Override
    public HasClickHandlers getCancelButton() {
        // Exposed only as a click source; the presenter side decides what Cancel does.
        return cancelButton;
    }

    /**
     * @return the examplesTable
     */
    @Override
    public HasClickHandlers getTableHandler() {
        // Clicks on any cell, the header included, reach handlers registered here;
        // getExampleForEvent maps such a click to a query.
        return examplesTable;
    }

    /**
     * @param i index of the example
     * @return the ADQL query of the example
     */
    @Override
    public String getExample(int i) {
        // Index i is a position in the current examples list, not a table row; an index outside
        // the list, or a call before any examples are set, throws.
        return examples.get(i).getQuery();
    }

    /**
     * @param examples the examples to set
     */
    @Override
    public void setQueryExamples(List<AdqlQueryItem> examples, String baseTitle) {
        // Keeps the caller's list reference, so getExample reads from that same list afterwards.
        this.examples = examples;
        // For example, baseTitle "Gaia" gives "Gaia Query examples", and null falls back to
        // appTitle.
        if(baseTitle==null){
            this.searchLabel.setText(this.appTitle+" Query examples");
        }else{
            this.searchLabel.setText(baseTitle+" Query examples");
        }
        // Rebuilds every row from the new list, replacing any rows rendered before.
        this.populateExamplesTable();
    }

    @Override
    public String getExampleForEvent(ClickEvent event) {
        // No cell is found when the click falls outside any table cell, e.g. on cell spacing.
        HTMLTable.Cell cell = examplesTable.getCellForEvent(event);
        if (cell == null) {
            return "";
        }
        // Row 0 is the header row
        int rowIndex = cell.getRowIndex() - 1;
        if (rowIndex >= 0) {
            return this.getExample(rowIndex);
        }
        return "";
    }



}
