/*
 * Polls the status of a server task once per second and shows each numeric answer on a
 * ProgressBar. init starts a repeating GWT Timer, and each tick sends an uncached GET built from
 * the TAP context, the task id and the current task type. The callback parses the trimmed body as
 * a percentage. If a chain is set and its status value equals that text, the callback clears the
 * chain and calls its handler. cancel stops the timer and clears the running flag. changeRequest
 * swaps the task type that later ticks use.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Timer;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;

/**
 * Polls GET {tapContext}tap/tasks?TASKID=..&TASKTYPE=.. every second. The answer body is the
 * task's progress as a plain integer percentage (0 to 100). When the answer equals the chain's
 * status value the chain runs once.
 */
public class DefaultProgressBarStatusHandler implements ProgressBarStatusHandler {

	private static final int POLL_PERIOD_MS = 1000;

	private String tapContext;
	private ProgressBar progressBar;
	private String taskId;
	private String taskType;
	private ProgressBarChain chain;
	/**
	 * Checked in the response callback, because a request sent before cancel may answer after it
	 * and must then leave the bar alone.
	 */
	private boolean running;
	private Timer timer;

	public DefaultProgressBarStatusHandler(String tapContext, ProgressBar progressBar, String taskId,
			String taskType) {
		this.tapContext = tapContext;
		this.progressBar = progressBar;
		this.taskId = taskId;
		this.taskType = taskType;
		this.timer = new Timer() {
			@Override
			public void run() {
				requestStatus();
			}
		};
	}

	@Override
	public void init() {
		running = true;
		timer.scheduleRepeating(POLL_PERIOD_MS);
	}

	@Override
	public void cancel() {
		running = false;
		timer.cancel();
	}

	@Override
	public void changeRequest(String taskType) {
		this.taskType = taskType;
	}

	@Override
	public void setChain(ProgressBarChain chain) {
		this.chain = chain;
	}

	private void requestStatus() {
		String url = TapURLBuilder.buildGetTaskStatusURL(tapContext, taskId, taskType);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					// Non-200 answers are dropped without a log entry; the timer keeps ticking, so
					// the next poll tries again.
					if (running && response.getStatusCode() == 200) {
						updateStatus(response.getText().trim());
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					Log.error("Error reading task status: " + exception.getMessage());
				}
			});
		} catch (RequestException e) {
			Log.error("Error reading task status: " + e.getMessage());
		}
	}

	private void updateStatus(String status) {
		try {
			progressBar.setProgress(Integer.parseInt(status));
		} catch (NumberFormatException e) {
			Log.error("Wrong task status: " + status);
		}
		// The chain is compared on the exact trimmed text, so it can still fire when the body is
		// not a number and parsing failed above.
		if (chain != null && chain.getStatusValue().equals(status)) {
			// Cleared first: the callback may set a new chain.
			ProgressBarChain reached = chain;
			chain = null;
			reached.getHandlerInfo().onStatusAchieved();
		}
	}

}
