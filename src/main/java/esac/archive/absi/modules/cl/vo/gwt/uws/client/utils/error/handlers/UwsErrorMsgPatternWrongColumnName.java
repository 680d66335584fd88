/*
 * Turns a database error of the form 'Column "name" not found' into a code 60 message item naming
 * the column. canHandle adds a check for the 'Column "' prefix to the parent's match, and handle
 * cuts the name out of the detail text in errMsg[1].
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 60 handler for database errors 'Column "name" not found'. The column name is highlighted.
 */
public class UwsErrorMsgPatternWrongColumnName extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String COLUMN = "Column \"";
    private static final String NOT_FOUND = "\" not found";

    public UwsErrorMsgPatternWrongColumnName() {
        super(60, null, null, null, NOT_FOUND);
    }

    @Override
    public boolean canHandle(String errMsg, Job job) {
        return super.canHandle(errMsg, job) && errMsg.indexOf(COLUMN) >= 0;
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];
        int end = data.indexOf(NOT_FOUND);
        // Searching backwards from the suffix takes the nearest prefix before it, e.g. 'Column
        // "RA" not found' gives end 10, start 0 and name RA. Without the suffix, end and start are
        // both -1 and the parent's generic handling is used.
        int start = data.lastIndexOf(COLUMN, end);
        if (start < 0) {
            return super.handle(errMsg);
        }
        String name = data.substring(start + COLUMN.length(), end);

        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Column not found";
        final String msg = "<h2>Column not found</h2><br/>\nThe column " + formatError(name)
                + " does not exist.";
        return new UwsErrorMsgItem(60, new String[]{title, msg});
    }
}
