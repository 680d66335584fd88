/*
 * Builds a form of job id, location, file name and an overwrite box, and gives the presenter the
 * raw box texts through the getters. setJob must run before getJobid is useful, since jobid is
 * null until then. Each call replaces the proposed file name with the new job id. The send button
 * is switched through the base dialog's submit button.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.SendToVOSpacePresenter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * Dialog to send the results of a job to a VOSpace folder: location, file name and whether an
 * existing file is overwritten. A progress label and bar follow the transfer. The presenter
 * drives it through SendToVOSpacePresenter.View.
 */
public class DialogSendToVOSpace extends ProgressFormDialog implements SendToVOSpacePresenter.View {

	private static final String GWT_BASE_ID = "DialogSendToVOSpace-";

	private final Resources resources;

	/**
	 * Set only by setJob; read back by getJobid.
	 */
	private String jobid;

	private Label jobIdLabel;
	private TextBox location;
	private TextBox fileName;
	private CheckBox overwriteFile;

	/**
	 * @param voSpaceFolder initial location, kept between openings unless the user changes it
	 */
	public DialogSendToVOSpace(final String baseId, final String appTitle, final String voSpaceFolder) {
		super();
		this.resources = GWT.create(Resources.class);
		initView(baseId, appTitle, voSpaceFolder);
	}

	private void initView(final String baseId, final String appTitle, final String voSpaceFolder) {
		// Shows the job id read-only; setJob fills it.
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

		String id = baseId + GWT_BASE_ID;
		FlexTable table = createFormTable(resources.logoIcon(), appTitle + " Send to VOSpace", id, 2);
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		int row = 1;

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
		// The check box carries its own text and has no label cell, so it spans both columns.
		cellFormatter.setColSpan(row, 0, 2);
		row++;

		// row is 5 here: row 0 is not filled by this method, then four field rows.
		setForm(table, row, 2, id, createButton("Send", id + "Button-sendButton", "80px"));
	}

	/**
	 * Shows the job and proposes its id as the file name.
	 */
	@Override
	public void setJob(final Job job) {
		jobid = job.getId();
		jobIdLabel.setText(jobid);
		// Overwrites any name typed for an earlier job, so each job starts with its own id as the
		// proposed name.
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
	public void enableSendButton(boolean enabled) {
		// Delegates to the base dialog, which owns the submit button.
		enableSubmitButton(enabled);
	}

	public static interface Resources extends ClientBundle {

		@ClientBundle.Source("database-download.png")
		ImageResource logoIcon();

	}

}
