package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

/**
 * One server event: its type code (100-102 jobs, 500-501 notifications, 4000-4002 tables).
 */
public class EventItem {

	private int eventType;

	public EventItem(int eventType) {
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}

}
