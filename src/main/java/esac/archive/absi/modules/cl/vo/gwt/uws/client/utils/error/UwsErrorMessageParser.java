/*
 * Turns raw TAP/UWS error responses into UwsErrorMsgItem values for display. The raw text is first
 * split into a title and a detail, taken either from a VOTABLE INFO element or from HTML headings
 * and lists. That pair then goes to handle, which asks a shared, ordered list of pattern handlers
 * in turn and lets the first one that recognises the detail build the item. Errors that no handler
 * claims become a generic item with code 1000. The formatError and fixErrorMessageLength helpers
 * build simpler items from exceptions or plain text, cutting off stack traces and shortening very
 * long messages.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternAlphaDeltaNotFound;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternHtmlTableGeneric;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternIdNotFound;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternReferences;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternTableAlreadyExists;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternTapExecSyntax;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternWrongColumnName;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternWrongSyntax;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternXmatchAlreadyExists;

import java.util.ArrayList;
import java.util.List;

public class UwsErrorMessageParser {

    /**
     * One static list is shared by every caller, and its order is the matching priority, because
     * handle stops at the first handler that accepts. The static block registers the generic
     * HTML-table handler last, so the more specific patterns are tried before it.
     */
    private static List<UwsErrorMsgHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new UwsErrorMsgPatternReferences());
        handlers.add(new UwsErrorMsgPatternIdNotFound());
        handlers.add(new UwsErrorMsgPatternWrongSyntax());
        handlers.add(new UwsErrorMsgPatternTableAlreadyExists());
        handlers.add(new UwsErrorMsgPatternXmatchAlreadyExists());
        handlers.add(new UwsErrorMsgPatternWrongColumnName());
        handlers.add(new UwsErrorMsgPatternTapExecSyntax());
        handlers.add(new UwsErrorMsgPatternAlphaDeltaNotFound());
        handlers.add(new UwsErrorMsgPatternHtmlTableGeneric());
    }

    public UwsErrorMessageParser() {
    }

    public static void addHandler(UwsErrorMsgHandler handler) {
        handlers.add(handler);
    }

    /**
     * With atTheEnd false the handler is inserted at index 0, so it is tried before every handler
     * already registered.
     */
    public static void addHandler(UwsErrorMsgHandler handler, boolean atTheEnd) {
        if (atTheEnd) {
            addHandler(handler);
        } else {
            handlers.add(0, handler);
        }
    }

    /**
     * pos follows the List.add(int, E) contract: it must lie between 0 and the current size, or an
     * IndexOutOfBoundsException is thrown.
     */
    public static void addHandler(UwsErrorMsgHandler handler, int pos) {
        handlers.add(pos, handler);
    }

    public static UwsErrorMsgItem formatError(final String title, final Throwable t) {
        if (t == null) {
            return formatError(title, (String) null);
        }
        return formatError(title, t.getMessage());
    }

    /**
     * Code 1000 matches the code handle uses for unmatched errors. The displayed detail has any
     * stack trace cut off and its length limited, while the untouched text (null when there is
     * none) is passed to setFullException.
     */
    public static UwsErrorMsgItem formatError(final String title, final String fullDescription) {
        UwsErrorMsgItem e;

        if (fullDescription == null) {
            e = new UwsErrorMsgItem(1000, new String[]{
                title
            });
        } else {
            e = new UwsErrorMsgItem(1000, new String[]{
                title, fixErrorMessageLength(fullDescription, true)
            });
        }

        e.setFullException(fullDescription);
        return e;
    }

    /**
     * Stacktrace have the pattern "Stack trace"
     * @param errMsg
     * @return
     */
    public static String removeStackTraceFromErrorMessage(String errMsg) {
        if (errMsg == null) {
            return "";
        }
        String stackTrace = "Stack trace";

        // Everything from the first "Stack trace" onward is dropped; text without that marker is
        // returned unchanged.
        int index = errMsg.indexOf(stackTrace);
        if (index >= 0) {
            return errMsg.substring(0, index);
        }

        return errMsg;
    }

    public static String fixErrorMessageLength(final String errMsg) {
        return fixErrorMessageLength(errMsg, false);
    }

    public static String fixErrorMessageLength(
            String errMsg, final boolean removeStackTrace) {

        if (errMsg == null) {
            return "";
        }

        if (removeStackTrace) {
            errMsg = removeStackTraceFromErrorMessage(errMsg);
        }

        // Long messages keep their first 799 and last 100 characters around an ellipsis marker;
        // for example, a 1000-character message keeps characters 0–798 and 900–999.
        if (errMsg.length() > 800) {
            return errMsg.substring(0, 799)
                    + "...\n<br/>...<br/>...<br/>..."
                    + errMsg.substring(errMsg.length() - 100);
        }

        return errMsg;
    }

    public static UwsErrorMsgItem parseTapErrorMessage(final String errMsg) {
        if ((errMsg == null) || ("".equals(errMsg))) {
            return new UwsErrorMsgItem(1000, new String[]{
                "Error", "Unknown"
            });
        }

        // Any occurrence of "<VOTABLE" selects the VOTable parser; all other non-empty text is
        // treated as an HTML error page.
        if (errMsg.indexOf("<VOTABLE") >= 0) {
            return parseTapVotableErrorMessage(errMsg);
        } else {
            return parseTapHtmlErrorMessage(errMsg);
        }
    }

    /**
     * Returns the value after the "=" that follows TAP_SERVICE_STATUS, up to the next newline or
     * the end of the text, with a break in front and each ';' turned into a break. For example,
     * "TAP_SERVICE_STATUS=a;b\nx" gives "<br/>a<br/>b". A missing marker, a missing "=" or a blank
     * value all give "".
     */
    public static String parseTapStatusMessage(final String errMsg) {
        String out = "";
        if ((errMsg == null) || (errMsg.trim().isEmpty())) {
            return out;
        }
        int position = errMsg.indexOf("TAP_SERVICE_STATUS");
        if (position < 0) {
            return out;
        }

        position = errMsg.indexOf("=", position);
        if (position < 0) {
            return out;
        }
        int position2 = errMsg.indexOf("\n", position);
        if (position2 < 0) {
            out = errMsg.substring(position+1);
        } else {
            out = errMsg.substring(position + 1, position2);
        }
        if (out.trim().isEmpty()) {
            return "";
        }
        out = "<br/>" + out.replaceAll(";", "<br/>");
        return out;
    }

    public static UwsErrorMsgItem parseTapVotableErrorMessage(final String errMsg) {
        String result[] = new String[2];
        result[0] = "Error";

        // The detail is the text of the INFO element that follows QUERY_STATUS. When that marker
        // is absent, result[1] stays null. With no </INFO> after it (a self-closing element) the
        // detail is empty.
        int iStart = errMsg.indexOf("QUERY_STATUS");
        if (iStart > 0) {
            iStart = errMsg.indexOf(">", iStart);
            int iEnd = errMsg.indexOf("</INFO>", iStart);
            result[1] = (iEnd < 0) ? "" : errMsg.substring(iStart + 1, iEnd).trim();
        }

        return handle(result, null);
    }

    public static UwsErrorMsgItem parseTapHtmlErrorMessage(final String errMsg) {
        String result[] = new String[2];
        int iStart = errMsg.indexOf("<h1"); // get error message html title
        if (iStart >= 0) {
            iStart = errMsg.indexOf(">", iStart);
            // The closing tag is searched from the start of the text, not from iStart, so the
            // first "</h1>" anywhere ends the title.
            int iEnd = errMsg.indexOf("</h1>");
            result[0] = errMsg.substring(iStart + 1, iEnd);
        } else {
            result[0] = null;
        }

        // The detail is only the first <ul> list after the first <h2>, up to and including its
        // closing tag (iEnd + 5 covers the five characters of "</ul>"). Without an <h2> followed
        // by a <ul>, the whole message becomes the detail.
        iStart = errMsg.indexOf("<h2>");
        if (iStart >= 0) {
            iStart = errMsg.indexOf("<ul>", iStart);
            if (iStart > 0) {
                int iEnd = errMsg.indexOf("</ul>", iStart);
                result[1] = errMsg.substring(iStart, iEnd + 5);
            } else {
                result[1] = errMsg;
            }
        } else {
            result[1] = errMsg;
        }

        return handle(result, null);
    }

    /**
     *
     * @param errMsg [title,detail message, field code1, field code2,...]
     * @return
     */
    public static UwsErrorMsgItem handle(String errMsg[], Job job) {
        // Only errMsg[1], the detail text, is tested; the chosen handler receives the whole array.
        // The first match wins, so list order decides between overlapping patterns.
        for (UwsErrorMsgHandler handler : handlers) {
            if (handler.canHandle(errMsg[1], job)) {
                return handler.handle(errMsg);
            }
        }

        return new UwsErrorMsgItem(1000, errMsg);
    }

}
