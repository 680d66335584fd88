package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 70 handler for syntax errors raised by the database while the service runs the query
 * ("Syntax error in SQL statement ..."), as opposed to ADQL parse errors. The "[*]" mark that
 * points at the error position is highlighted.
 */
public class UwsErrorMsgPatternTapExecSyntax extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String SYNTAX_ERROR = "Syntax error in SQL statement";
    private static final String ERROR_MARK = "[*]";

    public UwsErrorMsgPatternTapExecSyntax() {
        super(70, null, null, null, SYNTAX_ERROR);
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Syntax error";
        final String msg = "<h2>Syntax error</h2><br/>\n"
                + SafeHtmlUtils.htmlEscapeAllowEntities(errMsg[1]).replace(ERROR_MARK, formatError(ERROR_MARK));
        return new UwsErrorMsgItem(70, new String[]{title, msg});
    }
}
