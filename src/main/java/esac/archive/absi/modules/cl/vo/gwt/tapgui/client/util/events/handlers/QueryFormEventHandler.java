/*
 * GWT event-bus listener for QueryFormEvent; the GWT EventHandler it extends is not the polling
 * EventHandler of the events package.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.QueryFormEvent;

public interface QueryFormEventHandler extends EventHandler {

	void onEvent(QueryFormEvent event);

}
