package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

/**
 * Horizontal percentage bar. Implementations are Widgets.
 */
public interface ProgressBar {

	/**
	 * @param percent 0 to 100
	 */
	void setProgress(int percent);

}
