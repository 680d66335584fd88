/*
 * Rewrites "unresolved identifiers" errors into a readable message that shows the query found
 * between "Cannot parse query" and "for job", with each unknown identifier highlighted. The
 * identifier list after the marker is split on commas, and each entry is parsed into a name and a
 * line/column range. The entries are sorted by start position so the query can be rebuilt from
 * left to right. When a marker is missing, the default code-20 item is returned unchanged.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

import java.util.Set;
import java.util.TreeSet;

public class UwsErrorMsgPatternIdNotFound extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String CANNOT_PARSE_QUERY = "Cannot parse query";
    private static final String FOR_JOB = "for job";
    private static final String UNRESOLVED_IDENTIFIERS = "unresolved identifiers";
    /**
     * Accepts only a whole bracketed range; groups 1–4 are the start line, start column, end line
     * and end column.
     */
    private static final String POSITION_PATTERN = "^\\[l\\.(\\d+) c\\.(\\d+) \\- l\\.(\\d+) c\\.(\\d+)\\]$";
    private static final RegExp  POSITION_REGEXP = RegExp.compile(POSITION_PATTERN);

    /**
     * Ordering by start line and then start column keeps the TreeSet in query order. Two entries
     * with the same start compare equal, so only the first of them is kept.
     */
    class IdPattern implements Comparable<IdPattern> {

        String id;
        int lineInit;
        int lineEnd;
        int colInit;
        int colEnd;

        public int compareTo(IdPattern o) {
            if (lineInit == o.lineInit) {
                if (colInit == o.colInit) {
                    return 0;
                }

                return colInit > o.colInit ? 1 : -1;
            }

            return lineInit > o.lineInit ? 1 : -1;
        }
    }

    public UwsErrorMsgPatternIdNotFound() {
        // Id 20 with no labelled patterns, so any detail containing "unresolved identifiers" is
        // claimed.
        super(20, null, null, null, UNRESOLVED_IDENTIFIERS);
    }

    /**
     * errMsg[] contain as [1] html error message
     *
     * @param errMsg
     * @return
     */
    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        String data = errMsg[1];

        // Get index where the unresolved identifiers are: ....
        int unresolvedIdx = data.indexOf(UNRESOLVED_IDENTIFIERS);
        if (unresolvedIdx < 0) {
            return super.handle(errMsg);
        }

        // Get query position
        int queryIdx = data.indexOf(CANNOT_PARSE_QUERY);
        if (queryIdx < 0) {
            return super.handle(errMsg);
        }

        int forJobIdx = data.indexOf(FOR_JOB, queryIdx);
        if (forJobIdx < 0) {
            return super.handle(errMsg);
        }

        // The query is the trimmed text between the two markers; for example, "Cannot parse query
        // SELECT x FROM t for job 5" gives "SELECT x FROM t".
        String query = data.substring(queryIdx + CANNOT_PARSE_QUERY.length(), forJobIdx).trim();

        Set<IdPattern> ids = getPatterns(data, unresolvedIdx);

        final String formattedQuery = getFormattedErrorQuery(ids, query);

        final String title;
        final String msg;
        
        // With an HTML title, the message lists the identifiers and then the query; otherwise a
        // fixed title is used and only the highlighted query is shown.
        if (errMsg[0] != null) {
            title = errMsg[0];
            msg = "<h2>Identifier(s) not found</h2><br/>\n" + getAllIds(ids) + "<br/><br/><h2>Query:</h2><br/>\n"
                    + formattedQuery;
        } else {
            title = "ERROR: Identifier(s) not found";
            msg = formattedQuery;
        }

        return new UwsErrorMsgItem(
                20,
                new String[]{
                    title,
                    msg
                });
    }

    /**
     * @param ids
     * @return
     */
    private String getAllIds(Set<IdPattern> ids) {
        boolean firstTime = true;
        StringBuilder sb = new StringBuilder();
        for (IdPattern id : ids) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(", ");
            }
            sb.append(SafeHtmlUtils.htmlEscapeAllowEntities(id.id));
        }
        return sb.toString();
    }

    private String getFormattedErrorQuery(Set<IdPattern> ids, String query) {
        StringBuilder sb = new StringBuilder();
        int prevIndex = 0;
        char chars[] = query.toCharArray();
        // prevIndex marks how far the query has been copied. The text between highlights is copied
        // escaped, and each identifier span is escaped and then wrapped by formatError.
        for (IdPattern idp : ids) {
            // go to the initial line pos
            int init = skipToPosByCR(0, idp.lineInit, chars);
            // If the start line lies beyond the query's newlines, highlighting is abandoned and
            // the plain escaped query is returned.
            if (init < 0) {
                return SafeHtmlUtils.htmlEscapeAllowEntities(query);
            }
            init += idp.colInit;
            sb.append(SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(prevIndex, init)));

            int end = skipToPosByCR(0, idp.lineEnd, chars);
            end += idp.colEnd;

            sb.append(formatError(SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(init, end))));
            prevIndex = end;
        }

        sb.append(SafeHtmlUtils.htmlEscapeAllowEntities(query.substring(prevIndex, query.length())));
        return sb.toString();
    }

    /**
     * Go to the position desired (by counting CR)
     *
     * @param initialOffset
     * @param numberOfCrs
     * @param chars
     * @return
     */
    private int skipToPosByCR(int initialOffset, int numberOfCrs, char[] chars) {
        numberOfCrs--;
        if (numberOfCrs < 1) {
            return initialOffset;
        }
        int counter = 0;
        for (int i = initialOffset; i < chars.length; i++) {
            if (chars[i] == 10) {
                counter++;
                if (counter == numberOfCrs) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     *
     * @param data - complete error data
     * @param unresolvedIdx - index of the string 'unresolved identifiers:'
     * @return
     */
    private Set<IdPattern> getPatterns(String data, int unresolvedIdx) {
        Set<IdPattern> patterns = new TreeSet<IdPattern>();

        // Entries are read from after the first ':' that follows the marker and split on commas,
        // so each piece holds one "name [range]".
        int i = data.indexOf(':', unresolvedIdx);
        String items[] = data.substring(i + 1).split(",");
        if (items == null) {
            return patterns;
        }

        for (String s : items) {
            IdPattern idPattern = getPattern(s);
            if (idPattern != null) {
                patterns.add(idPattern);
            }
        }

        return patterns;
    }

    /**
     *
     * @param pattern
     * @return
     */
    private IdPattern getPattern(String pattern) {
        // get open position
        int i = pattern.indexOf('[');
        if (i < 0) {
            return null;
        }

        // get close position
        int j = pattern.lastIndexOf(']');
        if (j < 0) {
            return null;
        }

        IdPattern idPattern = new IdPattern();
        // The name is the trimmed text before the first '['; the range runs from there to the last
        // ']'.
        idPattern.id = pattern.substring(0, i).trim();
        // get pos
        String tmp = pattern.substring(i, j + 1);

        // parse  "[l.88 c.17 - l.88 c.20]" 
        // into: 88, 17, 88 and 20
        MatchResult m = POSITION_REGEXP.exec(tmp);
        // If the range does not match, all four positions stay 0 and the entry is still returned.
        if (m != null && m.getGroupCount() > 0) {
            tmp = m.getGroup(1);
            idPattern.lineInit = Integer.parseInt(tmp);
            tmp = m.getGroup(2);
            idPattern.colInit = Integer.parseInt(tmp);
            tmp = m.getGroup(3);
            idPattern.lineEnd = Integer.parseInt(tmp);
            tmp = m.getGroup(4);
            idPattern.colEnd = Integer.parseInt(tmp);
        }

        return idPattern;
    }
}
