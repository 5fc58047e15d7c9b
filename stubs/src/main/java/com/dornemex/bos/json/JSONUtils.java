// Stand-in for the ERP host: object to JSON with a Gson, the ERP context reachable from the type
// adapters through Kson.getBOSContext() while the conversion runs.
package com.dornemex.bos.json;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.google.gson.Gson;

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
}
