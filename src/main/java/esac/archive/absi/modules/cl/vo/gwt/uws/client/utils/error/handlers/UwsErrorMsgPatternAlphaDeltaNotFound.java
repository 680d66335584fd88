package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 90 handler for tables whose RA/Dec (alpha/delta) columns are not known, reported as
 * "RA/Dec columns not found in table: name" (typical of cross-match). The name is highlighted.
 */
public class UwsErrorMsgPatternAlphaDeltaNotFound extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String RA_DEC_NOT_FOUND = "RA/Dec columns not found in table:";

    public UwsErrorMsgPatternAlphaDeltaNotFound() {
        super(90, null, null, null, RA_DEC_NOT_FOUND);
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];
        int start = data.indexOf(RA_DEC_NOT_FOUND) + RA_DEC_NOT_FOUND.length();
        // The name runs to the end of the line or to the next tag.
        int end = start;
        while (end < data.length() && data.charAt(end) != '\n' && data.charAt(end) != '<') {
            end++;
        }
        String name = data.substring(start, end).trim();

        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: RA/Dec columns not found";
        final String msg = "<h2>RA/Dec columns not found</h2><br/>\nThe table " + formatError(name)
                + " has no columns flagged as RA and Dec. Flag them by editing the table, then try again.";
        return new UwsErrorMsgItem(90, new String[]{title, msg});
    }
}
