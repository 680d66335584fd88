package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * A message handler that can also show parsed UWS error items (title data[0], html detail
 * data[1]).
 */
public interface UwsMessageDialogHandler extends MessageDialogHandler {

    void showMessage(UwsErrorMsgItem m);

    /**
     * width and height are CSS sizes of the message area, e.g. "400px".
     */
    void showMessage(UwsErrorMsgItem m, String width, String height);

}
