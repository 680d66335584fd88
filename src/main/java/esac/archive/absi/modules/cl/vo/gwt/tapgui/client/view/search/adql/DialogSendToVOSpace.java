package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.SendToVOSpacePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * Dialog to send the results of a job to a VOSpace folder: location, file name and whether an
 * existing file is overwritten. A progress label and bar follow the transfer. The presenter
 * drives it through SendToVOSpacePresenter.View.
 */
public class DialogSendToVOSpace extends DialogBox implements SendToVOSpacePresenter.View {

	private static final String GWT_BASE_ID = "DialogSendToVOSpace-";

	private final Resources resources;

	private String jobid;

	private Label jobIdLabel;
	private TextBox location;
	private TextBox fileName;
	private CheckBox overwriteFile;

	private HorizontalPanel progressPanel;
	private Label progressLabel;
	private ProgressBar progressBar;

	private Button sendButton;
	private Button cancelButton;

	/**
	 * @param voSpaceFolder initial location, kept between openings unless the user changes it
	 */
	public DialogSendToVOSpace(final String baseId, final String appTitle, final String voSpaceFolder) {
		super();
		this.resources = GWT.create(Resources.class);
		initView(baseId, appTitle, voSpaceFolder);
	}

	private void initView(final String baseId, final String appTitle, final String voSpaceFolder) {
		setGlassEnabled(true);

		jobIdLabel = new Label();
		jobIdLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-jobId");

		location = new TextBox();
		location.getElement().setId(baseId + GWT_BASE_ID + "TextBox-location");
		location.setTitle("VOSpace folder");
		location.setVisibleLength(40);
		location.setText(voSpaceFolder);

		fileName = new TextBox();
		fileName.getElement().setId(baseId + GWT_BASE_ID + "TextBox-fileName");
		fileName.setTitle("Name of the file in VOSpace");
		fileName.setVisibleLength(40);

		overwriteFile = new CheckBox("Overwrite an existing file");
		overwriteFile.getElement().setId(baseId + GWT_BASE_ID + "CheckBox-overwriteFile");

		progressLabel = new Label();
		progressLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-progressLabel");
		progressBar = ProgressBarFactory.getProgressBarCreator().createProgressBar(180, 15);
		progressPanel = DialogParts.createProgressPanel(progressLabel, progressBar);

		sendButton = DialogParts.createButton("Send", baseId + GWT_BASE_ID + "Button-sendButton", "80px");
		cancelButton = DialogParts.createButton("Close", baseId + GWT_BASE_ID + "Button-cancelButton", "80px");

		HorizontalPanel buttonsPanel = DialogParts.createButtonsPanel(sendButton, cancelButton);

		Widget titlePanel = DialogParts.createTitlePanel(resources.logoIcon(), appTitle + " Send to VOSpace",
				baseId + GWT_BASE_ID + "Widget-titlePanel");

		FlexTable table = DialogParts.createFormTable();
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		int row = 0;

		DialogParts.setCentredRow(table, row, titlePanel, 2);
		row++;

		table.setWidget(row, 0, new Label("Job ID:"));
		table.setWidget(row, 1, jobIdLabel);
		row++;

		table.setWidget(row, 0, new Label("Location:"));
		table.setWidget(row, 1, location);
		row++;

		table.setWidget(row, 0, new Label("File name:"));
		table.setWidget(row, 1, fileName);
		row++;

		table.setWidget(row, 0, overwriteFile);
		cellFormatter.setColSpan(row, 0, 2);
		row++;

		DialogParts.setCentredRow(table, row, progressPanel, 2);
		row++;

		DialogParts.setCentredRow(table, row, buttonsPanel, 2);
		row++;

		this.getElement().getStyle().setZIndex(100);
		setWidget(table);
	}

	@Override
	public HasClickHandlers getSubmitButton() {
		return sendButton;
	}

	@Override
	public HasClickHandlers getCancelButton() {
		return cancelButton;
	}

	/**
	 * Shows the job and proposes its id as the file name.
	 */
	@Override
	public void setJob(final Job job) {
		jobid = job.getId();
		jobIdLabel.setText(jobid);
		fileName.setText(jobid);
	}

	@Override
	public String getJobid() {
		return jobid;
	}

	@Override
	public String getLocation() {
		return location.getText();
	}

	@Override
	public String getFileName() {
		return fileName.getText();
	}

	@Override
	public boolean getOverwriteFile() {
		return overwriteFile.getValue();
	}

	@Override
	public void setProgressBarVisible(boolean isVisible) {
		progressPanel.setVisible(isVisible);
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public void enableSendButton(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	@Override
	public void setProgressLabel(String string) {
		progressLabel.setText(string);
	}

	public static interface Resources extends ClientBundle {

		@ClientBundle.Source("database-download.png")
		ImageResource logoIcon();

	}

}
