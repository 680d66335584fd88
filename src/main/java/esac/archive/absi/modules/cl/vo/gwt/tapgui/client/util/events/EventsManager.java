package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polls the server events of one TAP context and hands each event to the handlers registered for
 * its type. There is one manager per context.
 * <p>
 * The reply of GET {ctx}tap/event is plain text, one line "type=count" per event type that happened
 * since the previous poll of this session; each listed type is dispatched once.
 */
public class EventsManager {

	private static Map<String, EventsManager> managers = new HashMap<String, EventsManager>();

	private String tapContext;

	private List<EventHandler> handlers;

	private EventsManager(String tapContext) {
		this.tapContext = tapContext;
		this.handlers = new ArrayList<EventHandler>();
	}

	/**
	 * The first call for a context creates its manager; the host starts its polling with an
	 * EventsManagerChecker. The event bus is not needed by the manager itself.
	 */
	public static EventsManager getEventsManager(String tapContext, EventBus eventBus) {
		EventsManager em = managers.get(tapContext);
		if (em == null) {
			em = new EventsManager(tapContext);
			managers.put(tapContext, em);
		}
		return em;
	}

	public void registerHandler(EventHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Asks the server for its events.
	 */
	public void checkEvents() {
		String url = UwsURLBuilder.buildEventsStatusRequest(tapContext);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (200 == response.getStatusCode()) {
						processEvents(response.getText());
					} else {
						Log.debug("Events request answered with HTTP status " + response.getStatusCode());
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					Log.debug("Error checking events: " + exception.getMessage());
				}
			});
		} catch (RequestException e) {
			Log.debug("Error checking events: " + e.getMessage());
		}
	}

	private void processEvents(String text) {
		for (String line : text.split("\n")) {
			line = line.trim();
			int p = line.indexOf('=');
			if (p < 1) {
				continue;
			}
			dispatch(new EventItem(Integer.parseInt(line.substring(0, p).trim())));
		}
	}

	private void dispatch(EventItem eventItem) {
		for (EventHandler handler : new ArrayList<EventHandler>(handlers)) {
			for (int type : handler.getHandledEventTypes()) {
				if (type == eventItem.getEventType()) {
					Log.debug("Event " + type + ": " + handler.getDescription());
					handler.handleEvent(eventItem);
					break;
				}
			}
		}
	}

}
