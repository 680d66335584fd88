package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.jobs.json;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableMetadata;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TapColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a TAP result in JSON: {"metadata":[{"name":..,"description":..,"unit":..,"ucd":..},..],
 * "data":[[cell,..],..]}. The text may be wrapped in parentheses, as the callers send it.
 */
public class TapJsonResultsParser {

	/** UCD of columns whose values are URLs; their cells are shown as links */
	public static final String UCD_URL = "meta.ref.url";
	public static final String URL_LINK_NAME = "Link";

	/**
	 * A result without a "metadata" array gives metadata with no columns.
	 */
	public TableMetadata getJobMetadata(String json) {
		TableMetadata metadata = new TableMetadata();
		JSONArray list = getArray(json, "metadata");
		if (list == null) {
			return metadata;
		}
		for (int i = 0; i < list.size(); i++) {
			JSONObject column = list.get(i).isObject();
			String ucd = getString(column, "ucd");
			String linkName = null;
			if (ucd != null && ucd.contains(UCD_URL)) {
				linkName = URL_LINK_NAME;
			}
			metadata.addColumn(new TapColumn(getString(column, "name"),
					getString(column, "description"), getString(column, "unit"), ucd, linkName));
		}
		return metadata;
	}

	/**
	 * One row per "data" array, one cell per value in result order. A result without a "data"
	 * array gives no rows.
	 */
	public List<TableRow> getJobData(String json, TableMetadata metadata) {
		List<TableRow> rows = new ArrayList<TableRow>();
		JSONArray list = getArray(json, "data");
		if (list == null) {
			return rows;
		}
		for (int i = 0; i < list.size(); i++) {
			JSONArray cells = list.get(i).isArray();
			TableRow row = new TableRow();
			for (int j = 0; j < cells.size(); j++) {
				row.add(getValue(cells.get(j)));
			}
			rows.add(row);
		}
		return rows;
	}

	private JSONArray getArray(String json, String key) {
		JSONObject root = JSONParser.parseLenient(json).isObject();
		if (root == null || root.get(key) == null) {
			return null;
		}
		return root.get(key).isArray();
	}

	private String getString(JSONObject object, String key) {
		if (object == null) {
			return null;
		}
		return getValue(object.get(key));
	}

	/**
	 * Strings as they are, numbers and booleans as their JSON text; JSON null and a missing value
	 * give null.
	 */
	private String getValue(JSONValue value) {
		if (value == null || value.isNull() != null) {
			return null;
		}
		JSONString s = value.isString();
		if (s != null) {
			return s.stringValue();
		}
		return value.toString();
	}

}
