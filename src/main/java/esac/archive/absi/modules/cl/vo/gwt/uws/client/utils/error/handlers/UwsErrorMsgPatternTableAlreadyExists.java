/*
 * Turns a database error of the form 'Table "name" already exists' into a code 40 message item
 * that names the table and asks for another name. canHandle adds a check for the 'Table "' prefix
 * to the parent's match, and handle cuts the name out of the detail text in errMsg[1].
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 40 handler for 'Table "name" already exists' (upload, table from job results). The name is
 * highlighted.
 */
public class UwsErrorMsgPatternTableAlreadyExists extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String TABLE = "Table \"";
    private static final String ALREADY_EXISTS = "\" already exists";

    public UwsErrorMsgPatternTableAlreadyExists() {
        super(40, null, null, null, ALREADY_EXISTS);
    }

    @Override
    public boolean canHandle(String errMsg, Job job) {
        return super.canHandle(errMsg, job) && errMsg.indexOf(TABLE) >= 0;
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];
        int end = data.indexOf(ALREADY_EXISTS);
        // Searching backwards from the suffix takes the nearest prefix before it, e.g. 'Table "t1"
        // already exists' gives end 9, start 0 and name t1. A missing suffix sets end to -1, so
        // start is -1 too and the parent's generic handling is used.
        int start = data.lastIndexOf(TABLE, end);
        if (start < 0) {
            return super.handle(errMsg);
        }
        String name = data.substring(start + TABLE.length(), end);

        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Table already exists";
        final String msg = "<h2>Table already exists</h2><br/>\nA table named " + formatError(name)
                + " already exists. Please choose another name.";
        return new UwsErrorMsgItem(40, new String[]{title, msg});
    }
}
