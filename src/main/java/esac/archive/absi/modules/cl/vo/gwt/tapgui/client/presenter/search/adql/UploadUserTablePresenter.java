package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.ui.FormPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

/**
 * Presenter for the upload-user-table dialog. It creates a user table from a file on disk or from
 * the results of a job: it checks the table name, gets a task id, starts a progress bar that
 * follows that task, and sends the request to the Upload servlet. The new table then arrives with
 * the table events.
 * <p>
 * Every parameter goes in the query string of {ctx}Upload?: TASKID, TABLE_NAME, TABLE_DESC,
 * FORMAT and, for job results, JOBID. A file is sent as the only part of a multipart form to that
 * URL. A reply containing "SERVICE ERROR" is an error.
 */
public class UploadUserTablePresenter extends TaskPresenter {

	private static final String PARAM_TABLE_DESC = "TABLE_DESC";

	private static final String PARAM_FORMAT = "FORMAT";

	private View view;

	public UploadUserTablePresenter(final String tapContext, final EventBus eventBus, final View view) {
		super(tapContext, view);
		this.view = view;
		bind();
	}

	private void bind() {
		// Reply to a file upload: only the body is available, not the HTTP status.
		view.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				String results = event.getResults();
				Log.info("Upload reply: " + results);
				if (results != null && results.contains("SERVICE ERROR")) {
					showError(results);
				} else {
					view.hide();
				}
				readyToSubmit();
			}
		});
	}

	@Override
	protected boolean checkParameters() {
		String tableName = view.getTableName();
		if (tableName == null || tableName.isEmpty() || !TapUtils.checkXMatchTableName(tableName)) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: wrong parameter",
					"The table name must contain only lower-case letters, digits and '_', "
							+ "and must not start with '_'");
			return false;
		}

		if (view.getJobId() == null) {
			String fileName = view.getFileName();
			if (fileName == null || fileName.isEmpty()) {
				MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: missing parameter",
						"A file to upload is required");
				return false;
			}
		}

		return true;
	}

	@Override
	protected void submit(final String taskid) {
		final String jobId = view.getJobId();
		final String url = buildUploadUrl(taskid, jobId);
		Log.info("Upload url: " + url);

		if (jobId == null) {
			view.submitForm(url);
			return;
		}

		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() == 200 && !response.getText().contains("SERVICE ERROR")) {
						view.hide();
					} else {
						showError(response.getText());
					}
					readyToSubmit();
				}

				public void onError(Request request, Throwable exception) {
					Log.error("Error uploading job results: " + exception.getMessage());
					readyToSubmit();
				}
			});
		} catch (RequestException e) {
			Log.error("Error uploading job results: " + e.getMessage());
			readyToSubmit();
		}
	}

	private String buildUploadUrl(String taskid, String jobId) {
		StringBuilder url = new StringBuilder(TapURLBuilder.buildUploadUserTableURL(tapContext));
		url.append(TapConstants.TASK_ID_PARAMETER).append('=').append(taskid);
		url.append('&').append(TapConstants.USER_TABLE_UPLOAD_TABLE_NAME).append('=')
				.append(UrlHandlerFactory.getHandler().encode(view.getTableName()));
		String desc = view.getTableDesc();
		if (desc != null) {
			url.append('&').append(PARAM_TABLE_DESC).append('=').append(UrlHandlerFactory.getHandler().encode(desc));
		}
		UwsConstants.OutputFormat format = view.getFormat();
		if (format != null) {
			url.append('&').append(PARAM_FORMAT).append('=').append(format.name());
		}
		if (jobId != null) {
			url.append('&').append(TapConstants.JOB_ID_PARAMETER).append('=')
					.append(UrlHandlerFactory.getHandler().encode(jobId));
		}
		return url.toString();
	}

	/**
	 * A file goes through the stages UPLOAD, PARSE and INGESTION; job results through PARSE and
	 * INGESTION. Each stage starts when the previous one reaches "100".
	 */
	@Override
	protected String[] getStages() {
		if (view.getJobId() == null) {
			return new String[] { TapConstants.TASK_TYPE_UPLOAD, TapConstants.TASK_TYPE_PARSING_FILE,
					TapConstants.TASK_TYPE_INGESTION };
		}
		return new String[] { TapConstants.TASK_TYPE_PARSING_FILE, TapConstants.TASK_TYPE_INGESTION };
	}

	@Override
	protected String getStageLabel(String[] stages, int index) {
		String label;
		if (TapConstants.TASK_TYPE_UPLOAD.equals(stages[index])) {
			label = "Uploading file";
		} else if (TapConstants.TASK_TYPE_PARSING_FILE.equals(stages[index])) {
			label = "Parsing data";
		} else {
			label = "Ingesting table";
		}
		return label + " (" + (index + 1) + "/" + stages.length + ")";
	}

	public static interface View extends TaskPresenter.View {
		/** @return the job whose results become the table, or null to upload a file */
		String getJobId();

		String getTableName();

		String getTableDesc();

		UwsConstants.OutputFormat getFormat();

		/** @return the name of the chosen file, empty when none */
		String getFileName();

		/**
		 * Posts the multipart form holding the file to the given URL.
		 */
		void submitForm(String actionUrl);

		HandlerRegistration addSubmitCompleteHandler(FormPanel.SubmitCompleteHandler handler);
	}

}
