package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

/**
 * Follows the status of a server task and shows it in a ProgressBar.
 */
public interface ProgressBarStatusHandler {

	/**
	 * Starts polling.
	 */
	void init();

	/**
	 * Stops polling.
	 */
	void cancel();

	/**
	 * Follows another task type of the same task id; polling goes on.
	 */
	void changeRequest(String taskType);

	void setChain(ProgressBarChain chain);

}
