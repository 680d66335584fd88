package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.notification;

/**
 * One notification line "id[type: T, S]=message". The natural order compares type, subtype and
 * message but not the id, so a TreeSet keeps one entry for a message repeated under several ids.
 */
public class Notification implements Comparable<Notification> {

	private String id;
	private int type;
	private int subtype;
	private String message;

	public Notification(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null message sorts before any message.
	 */
	@Override
	public int compareTo(Notification o) {
		if (type != o.type) {
			return type < o.type ? -1 : 1;
		}
		if (subtype != o.subtype) {
			return subtype < o.subtype ? -1 : 1;
		}
		if (message == null) {
			return (o.message == null) ? 0 : -1;
		}
		if (o.message == null) {
			return 1;
		}
		return message.compareTo(o.message);
	}
}
