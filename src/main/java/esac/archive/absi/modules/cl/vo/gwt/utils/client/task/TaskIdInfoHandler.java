/*
 * Evaluates the IdManager answer text into a JSON object and copies its "id" and "error" strings
 * into a new TaskIdInfo.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.task;

import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

/**
 * Reads the IdManager answer, {"id":"&lt;taskid&gt;"} or {"error":"&lt;message&gt;"}. The text
 * comes wrapped in parentheses, as eval expects.
 */
public class TaskIdInfoHandler {

	public TaskIdInfo parseGetTaskIdJson(String json) {
		JSONObject root = new JSONObject(JsonUtils.unsafeEval(json));
		TaskIdInfo info = new TaskIdInfo();
		info.setId(getString(root, "id"));
		// Both keys are read for every answer; a missing key leaves null, so hasError is true only
		// when "error" is present as a string.
		info.setError(getString(root, "error"));
		return info;
	}

	private static String getString(JSONObject object, String key) {
		JSONValue value = object.get(key);
		if (value == null) {
			return null;
		}
		// A value that is present but not a string, such as {"id":42}, also yields null rather
		// than its text.
		JSONString s = value.isString();
		return s == null ? null : s.stringValue();
	}
}
