package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.def.UwsDefaultGenericErrorHandler;

/**
 * The UWS message handlers of the application, each created on first use.
 */
public class UwsMessageDialogHandlerFactory {

    private static UwsMessageDialogHandler errorHandler;

    private UwsMessageDialogHandlerFactory() {
        //empty
    }

    public static UwsMessageDialogHandler getErrorHandler() {
        if (errorHandler == null) {
            errorHandler = new UwsDefaultGenericErrorHandler();
            errorHandler.initialize();
        }
        return errorHandler;
    }

}
