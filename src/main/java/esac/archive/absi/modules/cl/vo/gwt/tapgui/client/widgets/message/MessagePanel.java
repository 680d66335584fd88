package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.MessageDisplayManager;

/**
 * Message area of the search form: one line per informative, warning or error message, styled by
 * level, until clean() empties it.
 */
public class MessagePanel extends Composite {

	private VerticalPanel messages;

	public MessagePanel() {
		messages = new VerticalPanel();
		messages.addStyleName("tapgui-MessagePanel");
		initWidget(messages);
		MessageDisplayManager.setMessagePanel(this);
	}

	public void clean() {
		messages.clear();
	}

	public void addInformativeMessage(String msg) {
		addMessage(msg, "tapgui-MessagePanel-info");
	}

	public void addWarningMessage(String msg) {
		addMessage(msg, "tapgui-MessagePanel-warning");
	}

	public void addErrorMessage(String msg) {
		addMessage(msg, "tapgui-MessagePanel-error");
	}

	/**
	 * Only logs; the caller shows the message itself if it wants to.
	 */
	public void logError(String msg, Throwable t, String code, String origin) {
		Log.error(origin + " [" + code + "]: " + msg, t);
	}

	private void addMessage(String msg, String style) {
		Label label = new Label(msg);
		label.addStyleName(style);
		messages.add(label);
	}

}
