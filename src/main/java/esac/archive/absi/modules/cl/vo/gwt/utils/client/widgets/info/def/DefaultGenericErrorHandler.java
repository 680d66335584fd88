/*
 * Routes each error message through the shorter showMessage overloads to the four-argument one,
 * which opens a centred MessageDialog and adds the error style to it.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.AbstractHandlerAdapter;

/**
 * Shows error messages in a MessageDialog marked with the error style.
 */
public class DefaultGenericErrorHandler extends AbstractHandlerAdapter {

	public static final String ERROR_STYLE = "esdc-gwt-vo-MessageDialog-error";

	public DefaultGenericErrorHandler() {
	}

	@Override
	public void initialize() {
		// nothing to prepare
	}

	@Override
	public void showMessage(String msg) {
		showMessage("Error", msg);
	}

	@Override
	public void showMessage(String title, String msg) {
		showMessage(title, msg, null, null);
	}

	@Override
	public void showMessage(String title, String msg, String width, String height) {
		// The error class is added next to the dialog's own STYLE class rather than replacing it;
		// a null width or height lets the dialog size itself to the message.
		MessageDialog.show(title, msg, width, height).addStyleName(ERROR_STYLE);
	}

}
