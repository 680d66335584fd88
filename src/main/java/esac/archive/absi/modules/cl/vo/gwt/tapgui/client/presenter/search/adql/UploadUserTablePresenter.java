package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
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
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarChain;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarHandlerInfo;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarStatusHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskIdInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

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
public class UploadUserTablePresenter {

	private static final String PARAM_TABLE_DESC = "TABLE_DESC";

	private static final String PARAM_FORMAT = "FORMAT";

	private View view;

	private ProgressBarStatusHandler progressBarStatusHandler;

	private String tapContext;

	public UploadUserTablePresenter(final String tapContext, final EventBus eventBus, final View view) {
		this.tapContext = tapContext;
		this.view = view;
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				if (checkParameters()) {
					startSubmitProcedure();
				}
			}
		});

		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				view.enableSubmitButton(true);
				view.hide();
			}
		});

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
				readyToUpload();
			}
		});
	}

	private boolean checkParameters() {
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

	private void startSubmitProcedure() {
		final String url = TapURLBuilder.buildGetTaskIdentifierURL(tapContext);
		HttpHandler builder = HttpHandlerFactory.getHandler(RequestBuilder.POST, url);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			Log.info("Sending get idtask request...");
			view.enableSubmitButton(false);
			builder.sendRequest(null, getIdResponseHandler());
		} catch (RequestException e) {
			MessageDialogHandlerFactory.getErrorHandler().showMessage("Error retrieving task identifier",
					e.getMessage());
			view.enableSubmitButton(true);
		}
	}

	private RequestCallback getIdResponseHandler() {
		return new RequestCallback() {
			public void onResponseReceived(Request request, Response response) {
				Log.info("Response received with Status Code = [" + response.getStatusCode() + "]");
				if (response.getStatusCode() == 200 && !response.getText().contains("SERVICE ERROR")) {
					TaskIdInfo taskIdInfo = TaskHandlerFactory.getTaskIdInfoHandler().parseGetTaskIdJson(
							"(" + response.getText() + ")");
					if (taskIdInfo.hasError()) {
						MessageDialogHandlerFactory.getErrorHandler().showMessage("Get identifier task error",
								taskIdInfo.getError());
						view.enableSubmitButton(true);
					} else {
						initializeProgressBar(taskIdInfo.getId());
						upload(taskIdInfo.getId());
					}
				} else {
					showError(response.getText());
					view.enableSubmitButton(true);
				}
			}

			public void onError(Request request, Throwable exception) {
				Log.info("Response error: " + exception.getMessage());
				MessageDialogHandlerFactory.getErrorHandler().showMessage("Error retrieving task identifier",
						exception.getMessage());
				view.enableSubmitButton(true);
			}
		};
	}

	private void upload(final String taskid) {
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
					readyToUpload();
				}

				public void onError(Request request, Throwable exception) {
					Log.error("Error uploading job results: " + exception.getMessage());
					readyToUpload();
				}
			});
		} catch (RequestException e) {
			Log.error("Error uploading job results: " + e.getMessage());
			readyToUpload();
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

	private void showError(String text) {
		UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(text);
		UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
	}

	private void readyToUpload() {
		if (progressBarStatusHandler != null) {
			progressBarStatusHandler.cancel();
		}
		view.enableSubmitButton(true);
	}

	/**
	 * A file goes through the stages UPLOAD, PARSE and INGESTION; job results through PARSE and
	 * INGESTION. Each stage starts when the previous one reaches "100".
	 */
	private void initializeProgressBar(final String taskid) {
		final String[] stages;
		if (view.getJobId() == null) {
			stages = new String[] { TapConstants.TASK_TYPE_UPLOAD, TapConstants.TASK_TYPE_PARSING_FILE,
					TapConstants.TASK_TYPE_INGESTION };
		} else {
			stages = new String[] { TapConstants.TASK_TYPE_PARSING_FILE, TapConstants.TASK_TYPE_INGESTION };
		}

		progressBarStatusHandler = ProgressBarFactory.getProgressBarStatusHandlerCreator()
				.createProgressBarStatusHandler(tapContext, view.getProgressBar(), taskid, stages[0]);
		initProgressBar(getStageLabel(stages, 0));
		chainStage(stages, 1);
		progressBarStatusHandler.init();
		view.setProgressBarVisible(true);
	}

	private void chainStage(final String[] stages, final int next) {
		if (next >= stages.length) {
			return;
		}
		progressBarStatusHandler.setChain(new ProgressBarChain("100", new ProgressBarHandlerInfo() {
			@Override
			public void onStatusAchieved() {
				initProgressBar(getStageLabel(stages, next));
				progressBarStatusHandler.changeRequest(stages[next]);
				chainStage(stages, next + 1);
			}
		}));
	}

	private String getStageLabel(String[] stages, int index) {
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

	private void initProgressBar(final String label) {
		view.setProgressLabel(label);
		view.getProgressBar().setProgress(0);
	}

	public static interface View {
		HasClickHandlers getSubmitButton();

		HasClickHandlers getCancelButton();

		void hide();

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

		void enableSubmitButton(boolean enabled);

		void setProgressBarVisible(boolean isVisible);

		ProgressBar getProgressBar();

		void setProgressLabel(String label);
	}

}
