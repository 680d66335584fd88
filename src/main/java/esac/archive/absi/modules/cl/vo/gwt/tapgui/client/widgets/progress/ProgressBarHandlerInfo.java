package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

/**
 * Called when the status followed by a ProgressBarStatusHandler reaches the value of its chain.
 */
public interface ProgressBarHandlerInfo {

	void onStatusAchieved();

}
