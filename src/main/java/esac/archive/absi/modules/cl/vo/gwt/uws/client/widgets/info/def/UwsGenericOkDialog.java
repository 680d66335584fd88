package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.def;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def.MessageDialog;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Shows a UWS message item in a modal information dialog: data[0] is the title ("Information"
 * when null) and data[1], if present, the html message.
 */
public class UwsGenericOkDialog {

    private UwsGenericOkDialog() {
        //empty
    }

    public static void showMessage(UwsErrorMsgItem m) {
        showMessage(m, null, null);
    }

    public static void showMessage(UwsErrorMsgItem m, String width, String height) {
        String[] data = m.getData();
        String title = (data[0] == null) ? "Information" : data[0];
        String msg = (data.length > 1 && data[1] != null) ? data[1] : "";
        MessageDialog.show(title, msg, width, height);
    }

}
