package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its keys in insertion order, so WHERE conditions are written in the order they
 * were added. Putting an existing key replaces its value and keeps its place.
 */
public class WhereConditionMap<K, V> {

	private Map<K, V> map = new LinkedHashMap<K, V>();

	public V put(K key, V value) {
		return map.put(key, value);
	}

	public List<K> getKeys() {
		return new ArrayList<K>(map.keySet());
	}

	public V getValue(K key) {
		return map.get(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public void clear() {
		map.clear();
	}
}
