/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server): the per-user
 * state kept in memory: server events (tap/event), notifications (tap/notification), task ids and
 * their progress (IdManager, tap/tasks) and shared items (tap/share).
 */
package tapstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

final class UserState {

	/** Jobs created/removed/updated, notifications new/read, tables created/updated/removed. */
	static final int[] EVENT_TYPES = {100, 101, 102, 500, 501, 4000, 4001, 4002};

	private final Map<String, Map<Integer, Long>> events = new HashMap<>();
	private final Map<String, Map<Integer, Long>> seenEvents = new HashMap<>();
	private final List<Object[]> notifications = new ArrayList<>();
	private final Map<String, Integer> tasks = new HashMap<>();
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private final Map<String, Item> items = new LinkedHashMap<>();

	static final class Item {
		String id;
		int type;
		String owner;
		/** The users it is shared with. */
		List<String> to = new ArrayList<>();
	}

	String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	// ------------------------------------------------------------------ events

	/** Counts an event of the owner; tap/event tells each session of the events it has not seen. */
	synchronized void fire(String owner, int type) {
		events.computeIfAbsent(owner, k -> new HashMap<>()).merge(type, 1L, Long::sum);
	}

	/** Lines "type=count" for the owner's event types that came since the session's last poll (or start). */
	synchronized String events(String owner, String session) {
		StringBuilder sb = new StringBuilder();
		Map<Integer, Long> counts = events.getOrDefault(owner, new HashMap<>());
		Map<Integer, Long> seen = seenEvents.computeIfAbsent(session, k -> new HashMap<>(counts));
		for (int type : EVENT_TYPES) {
			long count = counts.getOrDefault(type, 0L);
			if (count > seen.getOrDefault(type, 0L)) {
				sb.append(type).append('=').append(count).append('\n');
				seen.put(type, count);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ notifications

	/** Adds an unread notification {id, user, type, subtype, message, read} and fires event 500. */
	synchronized void notify(String user, int type, int subtype, String message) {
		notifications.add(new Object[] {newId(), user, type, subtype, message, Boolean.FALSE});
		fire(user, 500);
	}

	/** Unread notifications of the user, one a line: "<id>[type: T, S]=<message>". */
	synchronized String notifications(String user) {
		StringBuilder sb = new StringBuilder();
		for (Object[] n : notifications) {
			if (n[1].equals(user) && !(Boolean) n[5]) {
				sb.append(n[0]).append("[type: ").append(n[2]).append(", ").append(n[3]).append("]=").append(n[4]).append('\n');
			}
		}
		return sb.toString();
	}

	synchronized void markRead(String user, String idList) {
		List<String> read = Arrays.asList(idList.split(","));
		for (Object[] n : notifications) {
			if (n[1].equals(user) && read.contains(n[0])) {
				n[5] = Boolean.TRUE;
			}
		}
		fire(user, 501);
	}

	// ------------------------------------------------------------------ tasks

	synchronized void task(String taskId, String type, int percent) {
		if (taskId != null && !taskId.isEmpty()) {
			tasks.put(taskId + "|" + type, percent);
		}
	}

	/** Progress (0-100) of one stage of a task. */
	synchronized int task(String taskId, String type) {
		return tasks.getOrDefault(taskId + "|" + type, 0);
	}

	// ------------------------------------------------------------------ sharing

	/** Qualified names of the tables (resource type 0) shared with the user. */
	synchronized Set<String> sharedWith(String user) {
		Set<String> set = new TreeSet<>();
		for (Item item : items.values()) {
			if (item.type == 0 && recipients(item).contains(user)) {
				set.add(item.id);
			}
		}
		return set;
	}

	private Set<String> recipients(Item item) {
		Set<String> set = new TreeSet<>(item.to);
		set.remove(item.owner);
		return set;
	}

	synchronized boolean isShared(String resourceId) {
		Item item = items.get(resourceId);
		return item != null && !item.to.isEmpty();
	}

	/** Removes an item, telling its recipients (notification 212). */
	synchronized void removeItem(String resourceId) {
		Item item = items.remove(resourceId);
		if (item != null) {
			for (String u : recipients(item)) {
				notify(u, 212, item.type, "removed by " + item.owner + ":" + item.id);
			}
		}
	}

	/** Shares an item (creating or replacing it); new recipients get notification 210. */
	synchronized Item shareItem(String owner, String id, int type, List<String> to) {
		Item item = items.get(id);
		Set<String> before = item == null ? new TreeSet<>() : recipients(item);
		if (item == null) {
			item = new Item();
			item.id = id;
			item.owner = owner;
			items.put(id, item);
		}
		item.type = type;
		item.to = to;
		for (String u : recipients(item)) {
			if (!before.contains(u)) {
				notify(u, 210, type, "shared by " + owner + ":" + id);
			}
		}
		return item;
	}

	/** tap/share action=CreateOrUpdateItem: the id of the shared item. */
	synchronized String share(String user, Map<String, String> p) {
		if (!"CreateOrUpdateItem".equals(p.get("action"))) {
			throw new IllegalArgumentException("Unknown share action '" + p.get("action") + "'");
		}
		String id = p.containsKey("resource_id") ? p.get("resource_id") : newId();
		Item old = items.get(id);
		if (old != null && !old.owner.equals(user)) {
			throw new IllegalArgumentException("Shared item " + id + " belongs to " + old.owner);
		}
		List<String> to = new ArrayList<>();
		for (String entry : p.getOrDefault("items_list", "").split(",")) {
			String[] f = entry.split("\\|");
			if (f.length == 3) {
				to.add(TapStubServer.decode(f[0]));
			}
		}
		return shareItem(user, id, Integer.parseInt(p.getOrDefault("resource_type", "0")), to).id;
	}
}
