/*
 * Claims any error whose detail contains the error-table h1 heading, and reduces the detail to the
 * text after its "Description" heading, under code 80.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

public class UwsErrorMsgPatternHtmlTableGeneric implements UwsErrorMsgHandler {

    public static final String PATTERN_TO_HANDLE = "<h1 class=\"error-table\">";
    public static final String PATTERN_MSG_INIT = "<h2>Description</h2><br/>";

    @Override
    public boolean canHandle(String errMsg, Job job) {
        return errMsg.indexOf(PATTERN_TO_HANDLE) >= 0;
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        // if it has description message, get it
        int pos = errMsg[1].indexOf(PATTERN_MSG_INIT);
        String msg;
        if (pos >= 0) {
            msg = errMsg[1].substring(pos + PATTERN_MSG_INIT.length());
        } else {
            msg = errMsg[1];
        }

        return new UwsErrorMsgItem(
                80,
                new String[]{errMsg[0], msg});
    }

}
