/*
 * Gives UWS message handlers a base in which both showMessage overloads throw a RuntimeException
 * reading "Not available" and initialize does nothing, so a subclass must override showMessage
 * before UWS messages can be shown.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.AbstractHandlerAdapter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

public abstract class UwsAbstractHandlerAdapter extends AbstractHandlerAdapter implements UwsMessageDialogHandler {

    public void showMessage(UwsErrorMsgItem m){
        throw new RuntimeException("Not available");

    }
    public void showMessage(UwsErrorMsgItem m, String width, String height) {
        throw new RuntimeException("Not available");
    }
    
    public void initialize(){
        // empty method
    }
    
    
    
}
