package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress;

/**
 * Link run once by a ProgressBarStatusHandler when the task status equals statusValue.
 */
public class ProgressBarChain {

	private String statusValue;
	private ProgressBarHandlerInfo handlerInfo;

	public ProgressBarChain(String statusValue, ProgressBarHandlerInfo handlerInfo) {
		this.statusValue = statusValue;
		this.handlerInfo = handlerInfo;
	}

	public String getStatusValue() {
		return statusValue;
	}

	public ProgressBarHandlerInfo getHandlerInfo() {
		return handlerInfo;
	}

}
