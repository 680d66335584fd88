/*
 * Carries an action string and an optional set of notifications to NotificationEventHandlers
 * through dispatch. The action is fixed at construction, but the set is attached afterwards with
 * setNotifications, so a sender must set it before firing or handlers will read null.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.NotificationEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.notification.Notification;

import java.util.Set;

/**
 * Carries notifications to a notifications panel, e.g. the system warnings with action
 * "ADD_SYSTEM_WARNINGS".
 */
public class NotificationEvent extends GwtEvent<NotificationEventHandler> {

	public static Type<NotificationEventHandler> TYPE = new Type<NotificationEventHandler>();

	private String action;
	private Set<Notification> notifications;

	public NotificationEvent(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Returns the stored set itself, not a copy; it is null until setNotifications has been
	 * called.
	 */
	public Set<Notification> getNotifications() {
		return notifications;
	}

	/**
	 * Keeps the caller's set, so any later change the sender makes to it is seen by handlers.
	 */
	public void setNotifications(Set<Notification> notifications) {
		this.notifications = notifications;
	}

	@Override
	public Type<NotificationEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(NotificationEventHandler handler) {
		handler.onEvent(this);
	}

}
