package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 30 handler for ADQL parse errors 'Cannot parse query "QUERY" for job ID: REASON [l.X c.Y -
 * l.Z c.W]'. Lines and columns count from 1 in the unquoted query and the end column is
 * exclusive; the positions are read as UwsErrorMsgPatternIdNotFound reads them. The reported span
 * is highlighted in the query. Unresolved identifiers are claimed earlier by
 * UwsErrorMsgPatternIdNotFound.
 */
public class UwsErrorMsgPatternWrongSyntax extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String CANNOT_PARSE_QUERY = "Cannot parse query";
    private static final String FOR_JOB = "for job";
    private static final RegExp POSITION_REGEXP = RegExp.compile("\\[l\\.(\\d+) c\\.(\\d+) \\- l\\.(\\d+) c\\.(\\d+)\\]");

    public UwsErrorMsgPatternWrongSyntax() {
        super(30, null, null, null, CANNOT_PARSE_QUERY);
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];

        int queryIdx = data.indexOf(CANNOT_PARSE_QUERY);
        int forJobIdx = data.indexOf(FOR_JOB, queryIdx);
        if (forJobIdx < 0) {
            return super.handle(errMsg);
        }
        String query = data.substring(queryIdx + CANNOT_PARSE_QUERY.length(), forJobIdx).trim();

        // The reason follows the first ':' after the job id.
        int reasonIdx = data.indexOf(':', forJobIdx);
        String reason = (reasonIdx < 0) ? "" : data.substring(reasonIdx + 1).trim();

        String formattedQuery = SafeHtmlUtils.htmlEscapeAllowEntities(query);
        MatchResult m = POSITION_REGEXP.exec(reason);
        if (m != null) {
            int start = getOffset(query, Integer.parseInt(m.getGroup(1)), Integer.parseInt(m.getGroup(2)));
            int end = getOffset(query, Integer.parseInt(m.getGroup(3)), Integer.parseInt(m.getGroup(4)));
            if (start >= 0 && end >= start && end <= query.length()) {
                formattedQuery = SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(0, start))
                        + formatError(SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(start, end)))
                        + SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(end));
            }
        }

        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Syntax error";
        final String msg = "<h2>Syntax error</h2><br/>\n" + SafeHtmlUtils.htmlEscapeAllowEntities(reason)
                + "<br/><br/><h2>Query:</h2><br/>\n" + formattedQuery;
        return new UwsErrorMsgItem(30, new String[]{title, msg});
    }

    /**
     * Index in the quoted query of line "line", column "col" of the unquoted one: on line 1 the
     * opening quote makes the column the index, on later lines the column is counted from the end of
     * the previous line. -1 if the query has fewer lines.
     */
    private int getOffset(String query, int line, int col) {
        int pos = 0;
        for (int l = 1; l < line; l++) {
            pos = query.indexOf('\n', (l == 1) ? 0 : pos + 1);
            if (pos < 0) {
                return -1;
            }
        }
        return pos + col;
    }
}
