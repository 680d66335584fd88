/*
 * GWT event asking QueryFormEventHandler listeners to show either the basic or the ADQL query
 * form, optionally with a query string. Both values are fixed at construction, and the bus calls
 * dispatch, which passes the whole event to the handler's onEvent.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers.QueryFormEventHandler;

public class QueryFormEvent extends GwtEvent<QueryFormEventHandler> {

    public enum Action { SHOW_BASIC_QUERY_FORM, SHOW_ADQL_QUERY_FORM }

    /**
     * Static key shared by every instance; handlers register under it on the event bus.
     */
    public static Type<QueryFormEventHandler> TYPE = new Type<QueryFormEventHandler>(); 

    private Action action;
    private String query;

    public QueryFormEvent(Action action) {
        // Leaves query null, so handlers must cope with a missing query.
        this(action, null);
    }

    public QueryFormEvent(Action action, String query) {
        this.action = action;
        this.query = query;
    }

    public Action getAction() {
        return action;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public Type<QueryFormEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(QueryFormEventHandler handler) {
        handler.onEvent(this);
    }


}
