package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.UploadUserTablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

/**
 * Dialog to create a user table, either from a file on disk or from the results of a job. A file
 * is sent by a multipart form holding only the file; the other values reach the presenter through
 * the getters. With a job id the file row is replaced by the job id. A progress label and bar
 * follow the upload. The presenter drives it through UploadUserTablePresenter.View.
 */
public class DialogUploadUserTable extends ProgressFormDialog
		implements DialogUploadUserTableFunctions, UploadUserTablePresenter.View {

	private static final String GWT_BASE_ID = "DialogUploadUserTable-";

	/** Name of the file part in the multipart body. */
	private static final String FILE_FIELD_NAME = "uploadFormElement";

	private final Resources resources;

	private String jobId;

	private FormPanel form;
	private FileUpload fileUpload;
	private Label jobIdLabel;
	private TextBox tableName;
	private TextArea tableDesc;
	private ClientListBox format;

	private FlexTable table;
	private int fileRow;
	private int jobRow;

	/**
	 * @param tapContext not needed here: the presenter gives the upload URL to submitForm
	 */
	public DialogUploadUserTable(final String baseId, final String tapContext, final String appTitle) {
		super();
		this.resources = GWT.create(Resources.class);
		initView(baseId, appTitle);
	}

	private void initView(final String baseId, final String appTitle) {
		fileUpload = new FileUpload();
		fileUpload.getElement().setId(baseId + GWT_BASE_ID + "FileUpload-fileUpload");
		// Only a named file input is sent with the form.
		fileUpload.setName(FILE_FIELD_NAME);

		form = new FormPanel();
		form.getElement().setId(baseId + GWT_BASE_ID + "FormPanel-form");
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);
		form.setWidget(fileUpload);

		jobIdLabel = new Label();
		jobIdLabel.getElement().setId(baseId + GWT_BASE_ID + "Label-jobId");

		tableName = new TextBox();
		tableName.getElement().setId(baseId + GWT_BASE_ID + "TextBox-tableName");
		tableName.setTitle("Lower-case letters, digits and '_'");
		tableName.setVisibleLength(40);

		tableDesc = new TextArea();
		tableDesc.getElement().setId(baseId + GWT_BASE_ID + "TextArea-tableDesc");
		tableDesc.setVisibleLines(4);
		tableDesc.setCharacterWidth(40);

		format = TapGuiGraphicUtils.getDownloadFormatsWidget(baseId + GWT_BASE_ID + "ClientListBox-format", false);

		String id = baseId + GWT_BASE_ID;
		table = createFormTable(resources.logoIcon(), appTitle + " Upload user table", id, 2);
		int row = 1;

		fileRow = row;
		table.setWidget(row, 0, new Label("File:"));
		table.setWidget(row, 1, form);
		row++;

		jobRow = row;
		table.setWidget(row, 0, new Label("Job ID:"));
		table.setWidget(row, 1, jobIdLabel);
		row++;

		table.setWidget(row, 0, new Label("Table name:"));
		table.setWidget(row, 1, tableName);
		row++;

		table.setWidget(row, 0, new Label("Description:"));
		table.setWidget(row, 1, tableDesc);
		row++;

		table.setWidget(row, 0, new Label("Format:"));
		table.setWidget(row, 1, format);
		row++;

		setForm(table, row, 2, id, createButton("Upload", id + "Button-submitButton", "80px"));

		setJobId(null);
	}

	// DialogUploadUserTableFunctions

	@Override
	public void setJobId(String jobId) {
		this.jobId = jobId;
		jobIdLabel.setText(jobId == null ? "" : jobId);
		table.getRowFormatter().setVisible(fileRow, jobId == null);
		table.getRowFormatter().setVisible(jobRow, jobId != null);
	}

	/**
	 * Selects the format; null keeps the current selection.
	 */
	@Override
	public void setFormat(UwsConstants.OutputFormat outputFormat) {
		if (outputFormat == null) {
			return;
		}
		for (int i = 0; i < format.getItemCount(); i++) {
			if (outputFormat.name().equals(format.getValue(i))) {
				format.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void setAllowFormatEdit(boolean allow) {
		format.setEnabled(allow);
	}

	@Override
	public void setTableName(String name) {
		tableName.setText(name);
	}

	@Override
	public void setTableDesc(String desc) {
		tableDesc.setText(desc);
	}

	// UploadUserTablePresenter.View

	@Override
	public String getJobId() {
		return jobId;
	}

	@Override
	public String getTableName() {
		return tableName.getText().trim();
	}

	@Override
	public String getTableDesc() {
		return tableDesc.getText();
	}

	@Override
	public UwsConstants.OutputFormat getFormat() {
		return UwsConstants.OutputFormat.valueOf(format.getValue(format.getSelectedIndex()));
	}

	@Override
	public String getFileName() {
		return fileUpload.getFilename();
	}

	@Override
	public void submitForm(String actionUrl) {
		form.setAction(actionUrl);
		form.submit();
	}

	@Override
	public HandlerRegistration addSubmitCompleteHandler(FormPanel.SubmitCompleteHandler handler) {
		return form.addSubmitCompleteHandler(handler);
	}

	public static interface Resources extends ClientBundle {

		@ClientBundle.Source("add24.png")
		ImageResource logoIcon();

	}

}
