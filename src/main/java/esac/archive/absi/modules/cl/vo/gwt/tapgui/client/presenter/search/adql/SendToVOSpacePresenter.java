/*
 * Copies a job's results to a VOSpace location chosen in a dialog, and shows a two-stage progress
 * bar while the server works. Submitting first checks that location and file name are filled in,
 * then POSTs for a task identifier. Only when that succeeds are the progress polling and the send
 * request started, both keyed by the same task id. The send button is disabled while requests are
 * in flight. It is re-enabled on each failure path, and when the send request finishes, through
 * readyToTransfer, which also stops the progress polling. startSendToVOSpace loads a job into the
 * dialog and shows it.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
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
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

public class SendToVOSpacePresenter {

	private EventBus eventBus;

	private View view;

	/**
	 * Created anew for each task id; null until the first identifier arrives, which is why
	 * cancelStatusManager checks it.
	 */
	private ProgressBarStatusHandler progressBarStatusHandler;

	private String tapContext;

	public SendToVOSpacePresenter(final String tapContext, final EventBus eventBus, final View view) {
		this.tapContext = tapContext;
		this.eventBus = eventBus;
		this.view = view;
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				if (checkVOParameters()) {
					startSubmitProcedure();
				}
			}
		});
		
		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				// Cancel re-enables the send button so the dialog can be used again for the next
				// job.
				view.enableSendButton(true);
				view.hide();
			}
		});
	}
	
	/**
	 * Returns false and shows a message at the first missing value, checking location before file
	 * name; null and empty strings both count as missing.
	 */
	private boolean checkVOParameters() {
		String tmp = view.getLocation();
		
		if (tmp == null || tmp.isEmpty()) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: missing parameter",
					"Location parameter is required");
			return false;
		}
		
		tmp = view.getFileName();
		
		if (tmp == null || tmp.isEmpty()) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: missing parameter",
					"File name parameter is required");
			return false;
		}
		
		return true;
	}
	
	private void startSubmitProcedure() {
		final String url = TapURLBuilder.buildGetTaskIdentifierURL(tapContext);
		HttpHandler builder = HttpHandlerFactory.getHandler(RequestBuilder.POST, url);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			Log.info("Sending get idtask request...");
			// Disabled before sending so a second click cannot start another task-id request; the
			// catch below and each failure branch of the callback re-enable it.
			view.enableSendButton(false);
			builder.sendRequest(null, getIdResponseHandler());
		} catch (RequestException e) {
			MessageDialogHandlerFactory.getErrorHandler().showMessage("Error retrieving task identifier",
					e.getMessage());
			view.enableSendButton(true);
		}
	}
	
	private RequestCallback getIdResponseHandler() {
		return new RequestCallback() {
			public void onResponseReceived(Request request, Response response) {
				Log.info("Response received with Status Code = [" + response.getStatusCode() + "]");
				// A 200 answer whose text contains "SERVICE ERROR" still counts as a failure and
				// is parsed as a TAP error message.
				if (response.getStatusCode() == 200 && !response.getText().contains("SERVICE ERROR")) {
					String resText = response.getText();
					
					// The body is wrapped in parentheses before it is given to the JSON parser.
					TaskIdInfo taskIdInfo = TaskHandlerFactory.getTaskIdInfoHandler().parseGetTaskIdJson("(" + resText + ")");
					if (taskIdInfo.hasError()) {
						MessageDialogHandlerFactory.getErrorHandler().showMessage("Get identifier task error",
								taskIdInfo.getError());
						view.enableSendButton(true);
					} else {
						// The progress bar is set up before the transfer is requested, so polling
						// for this task id is in place first.
						initalizeProgressBar(taskIdInfo.getId());
						sendToVOSpace(taskIdInfo.getId());
					}
				} else {
					Log.info("Reponse from SendToVOSpace servlet [HTTP STATUS CODE = " + response.getStatusCode() + "]");
					UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
					UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
					view.enableSendButton(true);
				}
			}
	
			public void onError(Request request, Throwable exception) {
				Log.info("Response error: " + exception.getMessage());
				MessageDialogHandlerFactory.getErrorHandler().showMessage("Error retrieving task identifier",
						exception.getMessage());
				view.enableSendButton(true);
			}
		};
	}
	
	/**
	 * Job id, location, file name and overwrite flag are read when the task id arrives, not when
	 * submit was clicked, so edits made in between are used.
	 */
	private void sendToVOSpace(final String taskid) {
		final String jobid = view.getJobid();
		final String location = view.getLocation();
		final String fileName = view.getFileName();
		final boolean overwrite = view.getOverwriteFile();
		
		final String url = TapURLBuilder.buildSendToVOSpace(
				tapContext, jobid, location, fileName, overwrite, taskid);
		
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (200 != response.getStatusCode()) {
						UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(response.getText());
						UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
					} else {
						view.hide();
					}
					// Runs after both success and HTTP error, so polling stops and the button
					// comes back either way; only success also hides the dialog.
					readyToTransfer();
				}
	
				public void onError(Request request, Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error sending job to VOSpace.");
					MessageDialogHandlerFactory.getErrorHandler().showMessage("Error sending job to VOSpace",
							exception.getMessage());
					readyToTransfer();
				}
	        });
	    } catch (RequestException e) {
	    	Log.error(e.getMessage());
	    	Log.error("Error sending job to VOSpace.");
	    	MessageDialogHandlerFactory.getErrorHandler().showMessage("Error sending job to VOSpace",
	    			e.getMessage());
	    	readyToTransfer();
	    }
	}
	
	/**
	 * Shared end step for the send request's success, HTTP error, transport error and request
	 * exception.
	 */
	private void readyToTransfer() {
		cancelStatusManager();
		view.enableSendButton(true);
	}
	
	public void startSendToVOSpace(Job job) {
		// The progress bar from an earlier transfer stays hidden until a new task id sets it up
		// again.
		view.setProgressBarVisible(false);
		view.setJob(job);
		
		view.center();
		view.show();
	}
	
	/**
	 * The status handler starts in the "VOSPACE_INIT" stage. When it reports "100", the chain
	 * resets the bar, relabels it as stage two and switches the polled request to "PARSE". For
	 * example, the bar runs from 0 to 100 for the connection, drops back to 0, then runs again
	 * while the file is sent.
	 */
	private void initalizeProgressBar(final String taskid) {
		progressBarStatusHandler = ProgressBarFactory.getProgressBarStatusHandlerCreator().
				createProgressBarStatusHandler(tapContext, 
						view.getProgressBar(), taskid,
						"VOSPACE_INIT");

		initProgressBar("Initializing connection (1/2)");
		progressBarStatusHandler.setChain(new ProgressBarChain("100", new ProgressBarHandlerInfo() {
			@Override
			public void onStatusAchieved() {
				initProgressBar("Sending file (2/2)");
				progressBarStatusHandler.changeRequest("PARSE");
			}
		}));
		
		// The chain is attached before init, so it is in place when the handler starts.
		progressBarStatusHandler.init();
		view.setProgressBarVisible(true);
	}

	private void cancelStatusManager() {
		if (progressBarStatusHandler != null)
			progressBarStatusHandler.cancel();
	}
	
	/**
	 * Each stage starts from 0 with its own label.
	 */
	private void initProgressBar(final String label) {
		view.setProgressLabel(label);
		view.getProgressBar().setProgress(0);
	}
	
	public static interface View {
		HasClickHandlers getSubmitButton();
		
		HasClickHandlers getCancelButton();
		
		void center();

		void hide();
		
		void show();
		
		void setJob(final Job job);
		
		String getJobid();
		
		String getLocation();
		
		String getFileName();

		boolean getOverwriteFile();
		
		void setProgressBarVisible(boolean isVisible);
		
		ProgressBar getProgressBar();

		void enableSendButton(boolean enabled);

		void setProgressLabel(String string);
	}	

}
