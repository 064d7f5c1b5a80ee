package com.tallefen.car.util;

import com.google.gson.Gson;

/**
 * Turns a server reply into its model class. Gson field names are the Java field names.
 */
public class GsonTools {

	private static final Gson gson = new Gson();

	/** The parsed object, or null for an empty body or one that is not JSON of that shape. */
	public static <T> T getPerson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
