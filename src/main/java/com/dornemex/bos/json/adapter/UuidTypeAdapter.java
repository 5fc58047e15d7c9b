package com.dornemex.bos.json.adapter;

import com.dornemex.util.Uuid;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A Uuid (e.g. the uuid of a query run that the client passes back for the next page) as its text.
 */
public class UuidTypeAdapter implements JsonSerializer<Uuid>, JsonDeserializer<Uuid> {
	public JsonElement serialize(Uuid src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}

	public Uuid deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		try {
			return Uuid.fromString(json.getAsString());
		} catch (IllegalArgumentException e) {
			throw new JsonParseException("not a uuid: " + json, e);
		}
	}
}
