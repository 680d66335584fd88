/*
 * Shows UWS message items by passing each one to the static UwsGenericOkDialog, either at the
 * dialog's own size or at a width and height the caller supplies, while keeping everything else
 * from the generic OK message handler.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.def;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.DefaultGenericOkMessageHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandler;

public class UwsDefaultGenericOkMessageHandler extends DefaultGenericOkMessageHandler implements UwsMessageDialogHandler {
    
    public UwsDefaultGenericOkMessageHandler(){
        
    }
    
    public void showMessage(UwsErrorMsgItem m){
        UwsGenericOkDialog.showMessage( m );
    }
    public void showMessage(UwsErrorMsgItem m, String width, String height) {
        UwsGenericOkDialog.showMessage( m, width, height);
    }

    
    
}
