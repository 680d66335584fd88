/*
 * Keeps the list of unread notification messages, drives the pulsating indicator and its popup,
 * and marks messages read on the server. notifyNewEvents puts new trimmed messages at the front of
 * the list, restarts the pulsing with the count of consolidated user notifications, and fires an
 * ADD_SYSTEM_WARNINGS event for warnings in that batch. Clicking the image shows the popup;
 * closing it sends the viewed messages in a GET request and, on status 200, drops them from the
 * list. The sendingMark flag ties the two together: while a request is outstanding the popup will
 * not open.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.notifications;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.NotificationEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.notification.Notification;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.fade.NotificationPulsatingActions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NotificationsPresenter implements NotificationEvents{
	private static final int MAX_OLD_MESSAGES = 15;
	
	private String tapContext;
	/**
	 * Unread messages, newest first; the contains check on insert keeps each text at most once.
	 */
	private LinkedList<String> newMessages;
	/**
	 * Set just before the request goes out and cleared on every outcome (response, error or thrown
	 * RequestException).
	 */
	private boolean sendingMark;
	private ShareData shareData;
	private NotificationPulsatingActions pulsatingActions;
	private final EventBus eventBus;
	
	public NotificationsPresenter(final String tapContext, final EventBus eventBus, final ShareData shareData, final NotificationPulsatingActions pulsatingActions) {
		this.tapContext = tapContext;
		this.eventBus = eventBus;
		this.newMessages = new LinkedList<String>();
		this.sendingMark = false;
		this.shareData = shareData;
		this.pulsatingActions = pulsatingActions;
		// Runs last, since the handlers it registers use pulsatingActions set above.
		bind();
	}

	private void bind() {
		this.pulsatingActions.getImageHandler().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				doShowPopup();
			}
		});
		this.pulsatingActions.getCloseButtonHandler().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				pulsatingActions.hidePopupMessagesPanel();
				pulsatingActions.cancelTimer();
				sendMarkAsRead(pulsatingActions.getPopupMessagesPanelViewedMessages());
			}
		});
	}
	
	private void sendMarkAsRead(final List<String> newMessages) {
		// Nothing viewed means no request; the flag is reset so the popup can open again.
		if ((newMessages == null) || (newMessages.size() < 1)) {
			sendingMark = false;
			return;
		}
		
		this.sendingMark = true;
		String url = UwsURLBuilder.buildNotificationsReadRequest(tapContext, newMessages);
		UncachedRequestBuilder rb = new UncachedRequestBuilder (RequestBuilder.GET, url);
		try {
			rb.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (200 == response.getStatusCode()) {
						// Only a 200 removes messages locally; on any other status they stay in
						// the list and show again next time.
						doUpdateReadNotifications(newMessages);
					} else {
						Log.error("HTTP header not 200 but: " + response.getStatusCode());
						Log.error("Error setting notifications as read");
					}
					sendingMark = false;
				}

				public void onError(Request request, Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error setting notifications as read");
					sendingMark = false;
				}
			});
		} catch (RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error setting notifications as read");
			sendingMark = false;
		}
	}
	
	private void doUpdateReadNotifications(final List<String> newMessages) {
		int index; 
		boolean relatedToTables = false;
		
		for (String m : newMessages) {
			// Messages are unique in the list, so this finds the one copy; e.g. list [c, b, a]
			// with read [a, b] leaves [c].
			index = this.newMessages.lastIndexOf(m);
			if (index >= 0) {
				this.newMessages.remove(index);
				// Once one removed message concerns sharing, the check stops and the share data is
				// reloaded only once.
				if (!relatedToTables) {
					relatedToTables = UwsUtils.isNotificationRelatedToSharing(m);
				}
			}
		}
		
		if (relatedToTables) {
			shareData.doLoadDataFromServer();
		}
	}

	private void doShowPopup() {
		if (sendingMark) {
			return;
		}
		
		// A copy, so the popup works on a snapshot of the list.
		List<String> newMessages = new ArrayList<String>(this.newMessages);
		Set<String> newMessagesConsolidated = UwsUtils.consolidateUserNotifications(newMessages);
		
		pulsatingActions.updatePopupMessagesPanelContent(newMessages, newMessagesConsolidated);
		pulsatingActions.showPopupMessagesPanel();
	}

	public void notifyNewEvents(String[] descriptions) {
		String data;
		LinkedList<String> receivedMessages = new LinkedList<String>();
		
		if (descriptions == null) {
			return;
		}
		int size = descriptions.length;
		if (size < 1) {
			return;
		}

		for (String msg : descriptions) {
			data = msg.trim();
			// Blank entries and plain "OK" replies carry no message and are skipped.
			if (!("".equals(data))  && !("OK".equals(data))) {
				//Add the message to 'received messages' and 'new messages' if not already there
				
				if (!receivedMessages.contains(data)) {
					// addFirst reverses arrival order: descriptions ["a", "b"] put "b" ahead of
					// "a".
					receivedMessages.addFirst(data); //Add to received messages
				}
				
				if (!newMessages.contains(data)) { 
					newMessages.addFirst(data);
				}
			}
		}
		
		//'newUserMessagesConsolidated' is only filled with user notifications
		Set<String> newUserMessagesConsolidated = UwsUtils.consolidateUserNotifications(newMessages);
		// The count comes from the whole unread list, not only this batch.
		pulsatingActions.startProcess(newUserMessagesConsolidated.size());
		
		// Only this batch's messages are checked, so earlier warnings are not sent again.
		Set<Notification> newSystemWarningMessagesConsolidated = UwsUtils.consolidateSystemWarningNotifications(receivedMessages);
		if (newSystemWarningMessagesConsolidated.size() > 0) {
			//Add new notifications warnings to notifications panel
			NotificationEvent event = new NotificationEvent("ADD_SYSTEM_WARNINGS");
			event.setNotifications(newSystemWarningMessagesConsolidated);
			eventBus.fireEvent(event);
		}
	}

	public void clearEvents() {
		pulsatingActions.hidePopupMessagesPanel();
		pulsatingActions.cancelTimer();
		// Clears the local list only; nothing is marked read on the server.
		newMessages.clear();
	}
}
