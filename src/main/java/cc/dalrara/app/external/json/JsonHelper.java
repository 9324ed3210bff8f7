/*
 * Shares one Gson instance both for writing objects as JSON and for parsing JSON into a given
 * class.
 */
package cc.dalrara.app.external.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonHelper {

	private static final Gson gson = new Gson();

	// 不能解析时返回null
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
