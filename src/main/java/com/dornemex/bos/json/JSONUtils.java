package com.dornemex.bos.json;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Object to JSON and back with a Gson (Kson's by default). Each conversion begins the context in
 * Kson and ends it afterwards, so the type adapters see the ERP context through
 * Kson.getBOSContext(); a failure becomes a BOSException.
 */
public class JSONUtils {
	public static String convertObjectToJson(Context ctx, Object value) throws BOSException {
		return convertObjectToJson(ctx, value, Kson.getGson());
	}

	public static String convertObjectToJson(Context ctx, Object value, Gson gson) throws BOSException {
		Kson.begin(new JsonContext(ctx));
		try {
			return gson.toJson(value);
		} catch (RuntimeException e) {
			throw new BOSException(e.getMessage(), e);
		} finally {
			Kson.end();
		}
	}

	public static Map convertJsonToObject(Context ctx, String json) throws BOSException {
		return (Map) convertJsonToObject(ctx, json, HashMap.class);
	}

	public static Object convertJsonToObject(Context ctx, String json, Type type) throws BOSException {
		return convertJsonToObject(ctx, json, type, Kson.getGson());
	}

	public static Object convertJsonToObject(Context ctx, String json, Type type, Gson gson) throws BOSException {
		Kson.begin(new JsonContext(ctx));
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new BOSException(e.getMessage(), e);
		} finally {
			Kson.end();
		}
	}
}
