/*
 * Builds a dialog for renaming a UWS job, with a title row holding an edit icon, a "Job name"
 * label beside a text box, and Change and Cancel buttons, all laid out in a FlexTable inside a
 * ScrollPanel. The dialog itself attaches no click logic and only hands out both buttons as
 * HasClickHandlers, so whoever owns it decides what they do. setJobData loads the job id and the
 * starting name before the dialog is shown. getJobName and getJobid then return what the user
 * typed and which job it applies to.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class JobChangeNameDialog extends DialogBox implements JobChangeNameView {

    public static final String TAB_INNER_PANEL_WIDTH = "800px";
    public static final String TAB_INNER_PANEL_HEIGHT = "400px";


    /**
     * Added after the caller's baseId to form every element id here; for example, baseId "tap-"
     * gives the submit button the id "tap-JobChangeNameDialog-Button-submitButton".
     */
    private static final String GWT_BASE_ID = "JobChangeNameDialog-";

    private Button submitButton;
    private Button cancelButton;
    private TextBox jobName;    
    /**
     * Id of the job being renamed; it stays null until setJobData runs and is never displayed in
     * the dialog.
     */
    private String jobid;

    /**
     * GWT.create generates the ClientBundle implementation at compile time, and that
     * implementation supplies the edit icon used in the title row.
     */
    private final Resources resources = GWT.create(Resources.class);


    public JobChangeNameDialog(String baseId) {
        initView(baseId);
    }

    
    private void initView(String baseId){

        // The glass panel covers and dims the page behind the dialog for as long as it is showing.
        setGlassEnabled(true);
        
        Widget titlePanel = createTitlePanel(baseId);
        titlePanel.getElement().setId(baseId + GWT_BASE_ID + "Widget-titlePanel");


        submitButton = new Button("Change");
        submitButton.getElement().setId(baseId + GWT_BASE_ID + "Button-submitButton");
        submitButton.setSize("180px", "30px");
        submitButton.setStyleName("esdc-gwt-vo-button-esa");

        cancelButton = new Button("Cancel");
        cancelButton.getElement().setId(baseId + GWT_BASE_ID + "Button-cancelButton");
        cancelButton.setSize("180px", "30px");
        cancelButton.setStyleName("esdc-gwt-vo-button-esa");
        
        HorizontalPanel buttonsPanel = new HorizontalPanel();
        buttonsPanel.setSpacing(10);
        buttonsPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        buttonsPanel.add(submitButton);
        buttonsPanel.add(cancelButton);


        jobName = new TextBox();
        jobName.getElement().setId(baseId + GWT_BASE_ID + "TextBox-jobName");
        jobName.setStyleName("esdc-gwt-vo-NumericalTextBox-TextBox");
        jobName.setWidth("280px");
        
        Label jobNameLabel = new Label("Job name");
        
        FlexTable table;
        // Rows are filled top to bottom (0 is the title, 1 is the name label and box, 2 is the
        // buttons), and the counter moves on after each one.
        int row = 0;
        
        table = new FlexTable();
        table.setCellPadding(2);
        table.addStyleName("esdc-gwt-vo-FlexTable-Border");
        FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

        table.setWidget(row, 0, titlePanel);
        // The title and the button rows each span both columns, so they sit centred over the label
        // and text box row.
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;
        
        table.setWidget(row, 0, jobNameLabel);
        table.setWidget(row, 1, jobName);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        cellFormatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_BOTTOM);
        row++;
        
        
        


        table.setWidget(row, 0, buttonsPanel);
        cellFormatter.setColSpan(row, 0, 2);
        cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        row++;
        
        
        // Gives the dialog z-index 100 so it stacks above page elements with a lower z-index.
        this.getElement().getStyle().setZIndex(100);

        // Wrapping the table lets its content scroll when it is larger than the space the panel
        // gets.
        ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.add(table);
        
        this.setWidget(scrollPanel);

    }

    /**
     * Lays out a one-row table with the icon right-aligned in column 0 and the "Edit job name"
     * label left-aligned in column 1, both vertically centred.
     */
    private Widget createTitlePanel(String baseId) {
        Image icon = new Image(resources.editIcon());
        icon.getElement().setId(baseId + GWT_BASE_ID + "Image-icon");



        Label searchLabel = new Label("Edit job name");
        searchLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-searchLabel");
        searchLabel.setStyleName("esdc-gwt-vo-Label-XXL");

        FlexTable panel = new FlexTable();
        panel.getElement().setId("JobChangeNameDialog-FlexTable-titlePanel");
        panel.setCellPadding(0);
        panel.setCellSpacing(5);
        HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
        cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        cellFormatter.setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
        cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);

        panel.setWidget(0, 0, icon);
        panel.setWidget(0, 1, searchLabel);


        return panel;
    }

    /**
     * Returned only as HasClickHandlers, so callers can attach handlers but get no other access to
     * the button.
     */
    public HasClickHandlers getSubmitButton() {
        return submitButton;
    }

    public HasClickHandlers getCancelButton() {
        return cancelButton;
    }

    /**
     * Returns the text box content exactly as typed, with no trimming, so it can be empty if the
     * user clears the box.
     */
    public String getJobName() {
        return jobName.getText();
    }
    
    /**
     * Stores the id and overwrites whatever is in the text box; call this before showing the
     * dialog so it opens with the right job.
     */
    public void setJobData(String jobid, String jobName) {
        this.jobid = jobid;
        this.jobName.setText(jobName);
    }
    
    public String getJobid(){
        return this.jobid;
    }
    
    
    
    

    public interface Resources extends ClientBundle {

        /**
         * The image file is looked up relative to this interface's package.
         */
        @Source("file_edit_32x32.png")
        ImageResource editIcon();

    }

}
