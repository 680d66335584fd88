/*
 * Fetches notifications from the TAP service when the events system reports type 500, and hands
 * each line of the reply to NotificationEvents. The constructor registers the instance with the
 * EventsManager for the given context, which later calls handleEvent. loadNotifications then sends
 * an uncached GET to the notifications URL and passes the reply text to doNotify. The
 * checkingNotifications flag allows one request at a time and is cleared on success, on an HTTP
 * error status, on a transport error and on a send failure.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.notifications.NotificationEvents;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;

public class NotificationsManager implements EventHandler {

	private NotificationEvents notificationEvents;
	private String tapContext;
	private boolean checkingNotifications;

	/**
	 * Types reported through getHandledEventTypes; handleEvent loads only on 500 and returns false
	 * for 501.
	 */
	private static final int[] MANAGED_EVENT_TYPES = new int[] { 
		500,
		501 };

	public NotificationsManager(String tapContext, NotificationEvents notificationEvents, EventBus eventBus) {
		this.tapContext = tapContext;
		this.notificationEvents = notificationEvents;
		this.checkingNotifications = false;
		EventsManager eventsManager = EventsManager.getEventsManager(tapContext, eventBus);
		eventsManager.registerHandler(this);
	}

	public boolean handleEvent(EventItem eventItem) {
		int eventType = eventItem.getEventType();
		if (eventType == 500) {
			loadNotifications();
			return true;
		}
		// false tells the caller this event was not acted on here, as happens for type 501.
		return false;
	}

	public int[] getHandledEventTypes() {
		return MANAGED_EVENT_TYPES;
	}

	public String getDescription() {
		return "Notifications updated";
	}

	public void clearNotifications() {
	}

	public void loadNotifications() {
		// While a request is pending the call is dropped; the triggering event is not queued for a
		// later load.
		if (checkingNotifications) {
			return;
		}
		checkingNotifications = true;

		String url = UwsURLBuilder.buildNotificationsRequest(tapContext);

		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);

		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					// Only status 200 delivers notifications; any other status is logged and the
					// reply is discarded.
					if (200 == response.getStatusCode()) {
						doNotify(response.getText());
					} else {
						Log.error("HTTP header not 200 but: " + response.getStatusCode());
						Log.error("Error fetching notifications from server");
					}
					// Cleared after doNotify so the next type 500 event can start a new request.
					checkingNotifications = false;
				}

				@Override
				public void onError(Request request, Throwable exception) {
					Log.error(exception.getMessage());
					Log.error("Error fetching notifications from server");
					checkingNotifications = false;
				}
			});

		} catch (RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error fetching notifications from server");
			// sendRequest failed before any callback could run, so the flag must be cleared here
			// or every later load would return early.
			checkingNotifications = false;
		}
	}

	private void doNotify(String response) {
		if (response == null) {
			return;
		}

		// Trimming drops leading and trailing whitespace, so a reply of only newlines counts as
		// empty.
		String data = response.trim();
		if ("".equals(data)) {
			return;
		}

		// One notification per line, e.g. a trimmed reply "a\nb" gives ["a", "b"]; a blank line in
		// the middle stays as an empty string.
		String[] notifications = data.split("\n");
		if (notifications == null) {
			Log.error("No events found.");
			return;
		}

		notificationEvents.notifyNewEvents(notifications);

	}


	/**
	 * Delegates to NotificationEvents and has no effect on a request that is already pending.
	 */
	public void clearEvents() {
		this.notificationEvents.clearEvents();		
	}

}
