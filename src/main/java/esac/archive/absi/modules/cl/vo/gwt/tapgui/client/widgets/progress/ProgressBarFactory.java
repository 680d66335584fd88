/*
 * Holds static, lazily created creators for progress bars and their status handlers, defaulting to
 * DefaultProgressBar and DefaultProgressBarStatusHandler. Callers fetch a creator and call it
 * instead of constructing those classes themselves.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

/**
 * Creators of progress bars and of the task status handlers that feed them.
 */
public class ProgressBarFactory {

	public interface ProgressBarCreator {
		ProgressBar createProgressBar(int width, int height);
	}

	public interface ProgressBarStatusHandlerCreator {
		ProgressBarStatusHandler createProgressBarStatusHandler(String tapContext,
				ProgressBar progressBar, String taskId, String taskType);
	}

	/**
	 * Null until the first call to the matching getter, which stores a default creator and returns
	 * that same instance on later calls.
	 */
	private static ProgressBarCreator progressBarCreator = null;
	private static ProgressBarStatusHandlerCreator statusHandlerCreator = null;

	/**
	 * Private, so the class is never instantiated and only its static members are used.
	 */
	private ProgressBarFactory() {
		//empty
	}

	public static ProgressBarCreator getProgressBarCreator() {
		if (progressBarCreator == null) {
			progressBarCreator = new ProgressBarCreator() {
				@Override
				public ProgressBar createProgressBar(int width, int height) {
					return new DefaultProgressBar(width, height);
				}
			};
		}
		return progressBarCreator;
	}

	public static ProgressBarStatusHandlerCreator getProgressBarStatusHandlerCreator() {
		if (statusHandlerCreator == null) {
			statusHandlerCreator = new ProgressBarStatusHandlerCreator() {
				@Override
				public ProgressBarStatusHandler createProgressBarStatusHandler(String tapContext,
						ProgressBar progressBar, String taskId, String taskType) {
					return new DefaultProgressBarStatusHandler(tapContext, progressBar, taskId, taskType);
				}
			};
		}
		return statusHandlerCreator;
	}

}
