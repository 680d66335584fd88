/*
 * Listener for NotificationEvent, whose dispatch calls onEvent; the event's notifications set is
 * null unless setNotifications was called.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.NotificationEvent;

public interface NotificationEventHandler extends EventHandler {

	void onEvent(NotificationEvent event);

}
