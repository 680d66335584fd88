/*
 * Listener for LoginEvent, whose dispatch calls onEvent with the event so its action string can be
 * checked.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.LoginEvent;

public interface LoginEventHandler extends EventHandler {

	void onEvent(LoginEvent event);

}
