package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

/**
 * Subscriber of the server events that EventsManager polls.
 */
public interface EventHandler {

	/**
	 * @return true if the event was handled
	 */
	boolean handleEvent(EventItem eventItem);

	/**
	 * @return the event type codes this handler is given
	 */
	int[] getHandledEventTypes();

	String getDescription();

}
