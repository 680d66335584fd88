/*
 * Carries one action string from the login code to each LoginEventHandler; dispatch calls onEvent
 * with this event, and the handler reads the action back through getAction.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.LoginEventHandler;

/**
 * Fired by the login code after the user status changed, with action "USER_STATUS_UPDATED".
 */
public class LoginEvent extends GwtEvent<LoginEventHandler> {

	/**
	 * One static key shared by all LoginEvents; a handler receives them only if it registered
	 * under this same instance.
	 */
	public static Type<LoginEventHandler> TYPE = new Type<LoginEventHandler>();

	private String action;

	public LoginEvent(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	@Override
	public Type<LoginEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LoginEventHandler handler) {
		handler.onEvent(this);
	}

}
