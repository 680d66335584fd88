package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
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

	private static final String BUTTON_HEIGHT = "30px";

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
		progressPanel = new HorizontalPanel();
		progressPanel.setSpacing(4);
		progressPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		progressPanel.add(progressLabel);
		progressPanel.add((Widget) progressBar);
		progressPanel.setVisible(false);

		sendButton = new Button("Send");
		sendButton.getElement().setId(baseId + GWT_BASE_ID + "Button-sendButton");
		sendButton.setSize("80px", BUTTON_HEIGHT);
		sendButton.setStyleName("google-button-esa");

		cancelButton = new Button("Close");
		cancelButton.getElement().setId(baseId + GWT_BASE_ID + "Button-cancelButton");
		cancelButton.setSize("80px", BUTTON_HEIGHT);
		cancelButton.setStyleName("google-button-esa");

		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(10);
		buttonsPanel.add(sendButton);
		buttonsPanel.add(cancelButton);

		Widget titlePanel = createTitlePanel(appTitle + " Send to VOSpace");
		titlePanel.getElement().setId(baseId + GWT_BASE_ID + "Widget-titlePanel");

		FlexTable table = new FlexTable();
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		int row = 0;

		table.setWidget(row, 0, titlePanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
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

		table.setWidget(row, 0, progressPanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		row++;

		table.setWidget(row, 0, buttonsPanel);
		cellFormatter.setColSpan(row, 0, 2);
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
		row++;

		this.getElement().getStyle().setZIndex(100);
		setWidget(table);
	}

	/**
	 * Title row: the dialog icon and a label.
	 */
	private Widget createTitlePanel(String title) {
		Image icon = new Image(this.resources.logoIcon());
		Label titleLabel = new Label(title);
		titleLabel.setStyleName("tapgui-Label-XXL");

		FlexTable panel = new FlexTable();
		panel.setCellPadding(0);
		panel.setCellSpacing(5);
		HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setWidget(0, 0, icon);
		panel.setWidget(0, 1, titleLabel);
		return panel;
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
