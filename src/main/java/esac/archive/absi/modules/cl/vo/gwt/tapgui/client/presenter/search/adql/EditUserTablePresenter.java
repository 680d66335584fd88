package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.EditTableUpdate;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarStatusHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskIdInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

import java.util.List;

/**
 * Presenter for the edit-user-table dialog. It gets a task id, starts a progress bar that follows
 * that task, and posts the column changes to the TableTool servlet.
 */
public class EditUserTablePresenter {

	private View view;

	private ProgressBarStatusHandler progressBarStatusHandler;

	private String tapContext;

	public EditUserTablePresenter(final String tapContext, final View view) {
		this.tapContext = tapContext;
		this.view = view;
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				startSubmitProcedure();
			}
		});

		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				view.enableSubmitButton(true);
				view.hide();
			}
		});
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
						editTables(taskIdInfo.getId());
					}
				} else {
					UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
					UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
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

	private void editTables(final String taskid) {
		final String url = TapURLBuilder.buildEditTableRequest(tapContext);
		final String data = TapURLBuilder.buildEditTableRequestData(taskid, view.getTablesToBeUpdated());
		Log.info("Edit tables url: " + url + "  Data: " + data);

		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			builder.sendRequest(data, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (200 != response.getStatusCode()) {
						UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
						UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
					} else {
						view.hide();
					}
					readyToEdit();
				}

				public void onError(Request request, Throwable exception) {
					Log.error("Error editing tables: " + exception.getMessage());
					readyToEdit();
				}
			});
		} catch (RequestException e) {
			Log.error("Error editing tables: " + e.getMessage());
			readyToEdit();
		}
	}

	private void readyToEdit() {
		if (progressBarStatusHandler != null) {
			progressBarStatusHandler.cancel();
		}
		view.enableSubmitButton(true);
	}

	private void initializeProgressBar(final String taskid) {
		progressBarStatusHandler = ProgressBarFactory.getProgressBarStatusHandlerCreator()
				.createProgressBarStatusHandler(tapContext, view.getProgressBar(), taskid,
						TapConstants.TASK_TYPE_TABLE_EDIT);
		view.setProgressLabel("Updating tables");
		view.getProgressBar().setProgress(0);
		progressBarStatusHandler.init();
		view.setProgressBarVisible(true);
	}

	public static interface View {
		HasClickHandlers getSubmitButton();

		HasClickHandlers getCancelButton();

		void hide();

		/**
		 * @return the changed columns of each table
		 */
		List<EditTableUpdate> getTablesToBeUpdated();

		void enableSubmitButton(boolean enabled);

		void setProgressBarVisible(boolean isVisible);

		ProgressBar getProgressBar();

		void setProgressLabel(String label);
	}

}
