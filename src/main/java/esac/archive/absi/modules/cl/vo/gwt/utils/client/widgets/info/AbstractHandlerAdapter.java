/*
 * Base class giving every MessageDialogHandler method a default: initialize does nothing, and each
 * show method throws a RuntimeException with "Not available", so an unsupported dialog fails at
 * once.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDeleteDialogCallback;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDialogCallback;

/**
 * Every method throws, so a handler overrides only the ones it supports.
 */
public abstract class AbstractHandlerAdapter implements MessageDialogHandler {

	public AbstractHandlerAdapter() {
	}

	/**
	 * Left empty so that factories can call initialize on any subclass without it throwing;
	 * MessageDialogHandlerFactory calls it on every handler it creates.
	 */
	public void initialize() {
		// empty method
	}

	/**
	 * For example, DefaultConfirmHandler overrides only the two confirm methods, so calling
	 * showMessage on it ends here.
	 */
	public void showMessage(String msg) {
		throw new RuntimeException("Not available");
	}

	public void showMessage(String title, String msg) {
		throw new RuntimeException("Not available");
	}

	public void showMessage(String title, String msg, String width, String height) {
		throw new RuntimeException("Not available");
	}

	public void showSmallMessage(String title, String msg) {
		throw new RuntimeException("Not available");
	}

	public void showConfirmMessage(String msg, MessageConfirmDialogCallback callback) {
		throw new RuntimeException("Not available");
	}

	public void showConfirmDeleteMessage(String msg, MessageConfirmDeleteDialogCallback callback) {
		throw new RuntimeException("Not available");
	}

}
