package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDeleteDialogCallback;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageConfirmDialogCallback;

/**
 * Shows messages to the user in dialogs. Messages may hold html (e.g. "&lt;br/&gt;", "&lt;b&gt;").
 * A handler implements the methods it supports; AbstractHandlerAdapter throws for the others.
 */
public interface MessageDialogHandler {

	void initialize();

	void showMessage(String msg);

	void showMessage(String title, String msg);

	/**
	 * width and height are CSS sizes of the message area, e.g. "400px".
	 */
	void showMessage(String title, String msg, String width, String height);

	void showSmallMessage(String title, String msg);

	void showConfirmMessage(String msg, MessageConfirmDialogCallback callback);

	/**
	 * Confirmation with a "force removal" choice, passed to the callback as a Boolean.
	 */
	void showConfirmDeleteMessage(String msg, MessageConfirmDeleteDialogCallback callback);

}
