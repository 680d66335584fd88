package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 50 handler for cross-match jobs whose output table exists already, reported as
 * "Cross-match output table already exists: name". The name is highlighted.
 */
public class UwsErrorMsgPatternXmatchAlreadyExists extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String XMATCH_EXISTS = "Cross-match output table already exists:";

    public UwsErrorMsgPatternXmatchAlreadyExists() {
        super(50, null, null, null, XMATCH_EXISTS);
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];
        int start = data.indexOf(XMATCH_EXISTS) + XMATCH_EXISTS.length();
        // The name runs to the end of the line or to the next tag.
        int end = start;
        while (end < data.length() && data.charAt(end) != '\n' && data.charAt(end) != '<') {
            end++;
        }
        String name = data.substring(start, end).trim();

        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Cross-match table already exists";
        final String msg = "<h2>Cross-match table already exists</h2><br/>\nThe cross-match output table "
                + formatError(name) + " already exists. Please choose another name.";
        return new UwsErrorMsgItem(50, new String[]{title, msg});
    }
}
