/*
 * Reports whether text parses as a JSON object; JSON arrays, empty text and malformed text give
 * false.
 */
package in.parsel.pvr.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json util class
 */
public class JsonUtil {

	public static boolean isJSONValid(String json) {
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}



}
