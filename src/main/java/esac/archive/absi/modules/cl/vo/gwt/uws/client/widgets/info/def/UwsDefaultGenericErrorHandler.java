/*
 * Shows UWS error items by passing each one to the static UwsGenericErrorDialog, either at the
 * dialog's own size or at a width and height given by the caller, and inherits the rest of its
 * behaviour from the generic error handler.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.def;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.DefaultGenericErrorHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandler;

public class UwsDefaultGenericErrorHandler extends DefaultGenericErrorHandler implements UwsMessageDialogHandler {




    public UwsDefaultGenericErrorHandler(){

    }

    public void showMessage(UwsErrorMsgItem m){
        UwsGenericErrorDialog.showMessage( m );
    }
    public void showMessage(UwsErrorMsgItem m, String width, String height) {
        UwsGenericErrorDialog.showMessage( m, width, height);
    }



}
