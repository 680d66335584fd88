package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

/**
 * Code 10 handler for removals refused because other objects still reference the item, e.g.
 * 'Cannot drop "user_x.t1" because "user_x.v1" depends on it'.
 */
public class UwsErrorMsgPatternReferences extends UwsAbstractErrorMsgPattern
        implements UwsErrorMsgHandler {

    private static final String DEPENDS_ON_IT = "depends on it";

    public UwsErrorMsgPatternReferences() {
        super(10, null, null, null, DEPENDS_ON_IT);
    }

    @Override
    public UwsErrorMsgItem handle(String errMsg[]) {
        final String title = (errMsg[0] != null) ? errMsg[0] : "ERROR: Item still referenced";
        final String msg = "<h2>Item still referenced</h2><br/>\n" + errMsg[1]
                + "<br/><br/>Remove the dependent objects first, or force the removal.";
        return new UwsErrorMsgItem(10, new String[]{title, msg});
    }
}
