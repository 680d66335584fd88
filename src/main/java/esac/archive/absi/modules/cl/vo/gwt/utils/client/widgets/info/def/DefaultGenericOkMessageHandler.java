/*
 * Shows informative messages: the one- and two-argument overloads fall through to the
 * four-argument one, defaulting the title to "Information" and both sizes to null, and that one
 * opens a centred MessageDialog with no extra style.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.AbstractHandlerAdapter;

/**
 * Shows informative messages in a MessageDialog.
 */
public class DefaultGenericOkMessageHandler extends AbstractHandlerAdapter {

	private static final String SMALL_WIDTH = "300px";

	public DefaultGenericOkMessageHandler() {
	}

	@Override
	public void initialize() {
		// nothing to prepare
	}

	@Override
	public void showMessage(String msg) {
		showMessage("Information", msg);
	}

	@Override
	public void showMessage(String title, String msg) {
		showMessage(title, msg, null, null);
	}

	@Override
	public void showMessage(String title, String msg, String width, String height) {
		MessageDialog.show(title, msg, width, height);
	}

	/**
	 * A short message in a narrow dialog.
	 */
	@Override
	public void showSmallMessage(String title, String msg) {
		// Only the width is fixed; a null height lets the dialog grow with the message text.
		showMessage(title, msg, SMALL_WIDTH, null);
	}

}
