/*
 * Writes dates as text in one fixed pattern with second precision and reads them back, using the
 * JVM's default time zone.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTypeAdapter implements  JsonSerializer<Date>, JsonDeserializer<Date> {
	
	public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
		// A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
		String dateStr = format.format(src);
		return new JsonPrimitive(dateStr);
	}
	
	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		String dateStr = json.getAsString();
		SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
		try{
		    return format.parse(dateStr);
		}
		catch(Exception ex){
		    
		}
		// Text that does not match the pattern yields null instead of an exception; milliseconds
		// are lost on a round trip.
		return null;
	}

}
