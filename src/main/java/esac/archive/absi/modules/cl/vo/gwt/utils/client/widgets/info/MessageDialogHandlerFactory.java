/*
 * Holds four lazily created handlers, each built and initialized on its first getter call and then
 * reused. Generic and OK messages use two separate DefaultGenericOkMessageHandler instances,
 * errors use a DefaultGenericErrorHandler, and confirmations use a DefaultConfirmHandler, which
 * implements only the confirm methods.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.DefaultConfirmHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.DefaultGenericErrorHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.DefaultGenericOkMessageHandler;

/**
 * The message handlers of the application, each created on first use.
 */
public class MessageDialogHandlerFactory {

	/**
	 * Each field stays null until its getter first runs; nothing in this class resets them.
	 */
	private static MessageDialogHandler genericMessageHandler;
	private static MessageDialogHandler errorHandler;
	private static MessageDialogHandler okMessageHandler;
	private static MessageDialogHandler confirmHandler;

	/**
	 * Plain informative messages.
	 */
	public static MessageDialogHandler getGenericMessageHandler() {
		if (genericMessageHandler == null) {
			genericMessageHandler = new DefaultGenericOkMessageHandler();
			// initialize runs once, right after construction and before the instance is handed
			// out.
			genericMessageHandler.initialize();
		}
		return genericMessageHandler;
	}

	public static MessageDialogHandler getErrorHandler() {
		if (errorHandler == null) {
			errorHandler = new DefaultGenericErrorHandler();
			errorHandler.initialize();
		}
		return errorHandler;
	}

	/**
	 * A separate instance from the one getGenericMessageHandler returns, although both are of the
	 * same class.
	 */
	public static MessageDialogHandler getOkMessageHandler() {
		if (okMessageHandler == null) {
			okMessageHandler = new DefaultGenericOkMessageHandler();
			okMessageHandler.initialize();
		}
		return okMessageHandler;
	}

	/**
	 * OK/Cancel questions.
	 */
	public static MessageDialogHandler getConfirmHandler() {
		// Only showConfirmMessage and showConfirmDeleteMessage work on this handler; any other
		// show call throws from AbstractHandlerAdapter.
		if (confirmHandler == null) {
			confirmHandler = new DefaultConfirmHandler();
			confirmHandler.initialize();
		}
		return confirmHandler;
	}

}
