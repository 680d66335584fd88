package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import com.allen_sauer.gwt.log.client.Log;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;

/**
 * Shows messages to the user from code that has no message panel at hand. Warnings and errors
 * are shown in a dialog; informative messages go to the form's message panel (the last
 * MessagePanel built registers itself), which cleanMessages empties.
 */
public class MessageDisplayManager {

	private static MessagePanel messagePanel;

	private MessageDisplayManager() {
	}

	public static void showMessageDialog(String msg) {
		MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Information", msg);
	}

	public static void setMessagePanel(MessagePanel panel) {
		messagePanel = panel;
	}

	public static void showInformativeMessage(String msg) {
		Log.info(msg);
		if (messagePanel != null) {
			messagePanel.addInformativeMessage(msg);
		}
	}

	public static void showWarningMessage(String msg) {
		Log.warn(msg);
		MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Warning", msg);
	}

	public static void showErrorMessage(String msg) {
		Log.error(msg);
		MessageDialogHandlerFactory.getErrorHandler().showMessage("Error", msg);
	}

	public static void cleanMessages() {
		if (messagePanel != null) {
			messagePanel.clean();
		}
	}

}
