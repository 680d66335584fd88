/*
 * Runs the shared submit sequence for dialogs whose work is tracked as a server task. A click on
 * Submit runs checkParameters; if it passes, startSubmitProcedure disables Submit and posts a
 * request for a task id. When the id arrives, initializeProgressBar creates a status handler for
 * the first stage and chains the later ones. The subclass's submit then sends the actual request
 * and must end with readyToSubmit, which cancels the handler and re-enables Submit. Each failure
 * before submit re-enables Submit on its own path.
 */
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

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarChain;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarHandlerInfo;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarStatusHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.HttpHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.task.TaskIdInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

/**
 * Common part of the edit-user-table and upload-user-table presenters: on submit it checks the
 * dialog, gets a task id, starts a progress bar that follows that task through its stages (each
 * stage starts when the previous one reaches "100"), and then sends the dialog's own request.
 */
public abstract class TaskPresenter {

	/**
	 * This context prefix is passed to TapURLBuilder for every URL built here and in subclasses.
	 */
	protected final String tapContext;

	private final View view;

	/**
	 * Null until the first task id is received, hence the null check in readyToSubmit; each later
	 * submission replaces it.
	 */
	private ProgressBarStatusHandler progressBarStatusHandler;

	protected TaskPresenter(final String tapContext, final View view) {
		this.tapContext = tapContext;
		this.view = view;
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				// A failed check sends nothing and leaves Submit enabled; the subclass's check
				// shows the reason.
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
	}

	/**
	 * Checks the dialog before anything is sent, showing what is wrong.
	 */
	protected boolean checkParameters() {
		return true;
	}

	/**
	 * @return the task types the progress bar follows, in order
	 */
	protected abstract String[] getStages();

	/**
	 * Gives the text shown above the bar when stages[index] starts: index 0 first, then each
	 * chained stage in turn.
	 */
	protected abstract String getStageLabel(String[] stages, int index);

	/**
	 * Sends the dialog's request for the task; it ends with readyToSubmit().
	 */
	protected abstract void submit(String taskid);

	private void startSubmitProcedure() {
		final String url = TapURLBuilder.buildGetTaskIdentifierURL(tapContext);
		HttpHandler builder = HttpHandlerFactory.getHandler(RequestBuilder.POST, url);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			Log.info("Sending get idtask request...");
			// Disabled before sending so that a second click cannot ask for a second task id;
			// every outcome below enables it again.
			view.enableSubmitButton(false);
			// No body is sent; the task id comes back in the reply.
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
				// A 200 status is not enough on its own: a body containing "SERVICE ERROR" is also
				// a failure and goes to showError.
				if (response.getStatusCode() == 200 && !response.getText().contains("SERVICE ERROR")) {
					TaskIdInfo taskIdInfo = TaskHandlerFactory.getTaskIdInfoHandler().parseGetTaskIdJson(
							"(" + response.getText() + ")");
					if (taskIdInfo.hasError()) {
						MessageDialogHandlerFactory.getErrorHandler().showMessage("Get identifier task error",
								taskIdInfo.getError());
						view.enableSubmitButton(true);
					} else {
						// The progress bar is set up before submit, so the status handler exists
						// by the time submit's callbacks call readyToSubmit.
						initializeProgressBar(taskIdInfo.getId());
						submit(taskIdInfo.getId());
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

	protected void showError(String text) {
		// Parses the reply text as a TAP error message and shows the resulting item in the UWS
		// error dialog.
		UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser.parseTapErrorMessage(text);
		UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsgItem);
	}

	/**
	 * Stops following the task and enables submitting again.
	 */
	protected void readyToSubmit() {
		if (progressBarStatusHandler != null) {
			progressBarStatusHandler.cancel();
		}
		view.enableSubmitButton(true);
	}

	private void initializeProgressBar(final String taskid) {
		final String[] stages = getStages();
		// The handler starts out following stages[0], so getStages must return at least one
		// element.
		progressBarStatusHandler = ProgressBarFactory.getProgressBarStatusHandlerCreator()
				.createProgressBarStatusHandler(tapContext, view.getProgressBar(), taskid, stages[0]);
		initProgressBar(getStageLabel(stages, 0));
		// Chaining starts at index 1 because stage 0 is already the handler's current request.
		chainStage(stages, 1);
		progressBarStatusHandler.init();
		view.setProgressBarVisible(true);
	}

	private void chainStage(final String[] stages, final int next) {
		// Ends the recursion after the last stage; for a one-stage list, nothing is ever chained.
		if (next >= stages.length) {
			return;
		}
		// The chain fires when the current stage reports "100". It then resets the bar, switches
		// the handler to stages[next] and attaches the chain for the stage after, so only one
		// chain is pending at a time. With three stages: init follows stage 0 and chains 1; at
		// 100, stage 1 starts and chains 2; at 100, stage 2 starts and chainStage(stages, 3)
		// returns.
		progressBarStatusHandler.setChain(new ProgressBarChain("100", new ProgressBarHandlerInfo() {
			@Override
			public void onStatusAchieved() {
				initProgressBar(getStageLabel(stages, next));
				progressBarStatusHandler.changeRequest(stages[next]);
				chainStage(stages, next + 1);
			}
		}));
	}

	private void initProgressBar(final String label) {
		view.setProgressLabel(label);
		// Set back to 0 so that each stage's bar starts empty.
		view.getProgressBar().setProgress(0);
	}

	public static interface View {
		HasClickHandlers getSubmitButton();

		HasClickHandlers getCancelButton();

		void hide();

		void enableSubmitButton(boolean enabled);

		void setProgressBarVisible(boolean isVisible);

		ProgressBar getProgressBar();

		void setProgressLabel(String label);
	}

}
