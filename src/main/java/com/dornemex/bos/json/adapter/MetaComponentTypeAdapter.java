/*
 * Offers a serialize method with JsonSerializer's parameter shape, though the class implements no
 * Gson interface, plus static helpers that take a string, an enum type name with a Locale, or an
 * Enum with a Locale.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import unnamed.MetaComponent;

// Built without the metadata component classes; every entry point fails at run time.
public class MetaComponentTypeAdapter {	
	
	/**
	 * The constructor throws java.lang.Error, which is not an Exception, so naming this class in
	 * gson.properties would pass through the catch in Kson.initGson and fail Kson's static setup.
	 */
	public MetaComponentTypeAdapter() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe type MetaComponentTypeAdapter must implement the inherited abstract method JsonSerializer<MetaComponent>.serialize(MetaComponent, Type, JsonSerializationContext)\n\tMetaComponent cannot be resolved to a type\n\tMetaComponent cannot be resolved to a type\n\tMetaComponentProperty cannot be resolved to a type\n\tMetaEventBinding cannot be resolved to a type\n\tMetaComponent cannot be resolved to a type\n");
	}
	
	public JsonElement serialize(MetaComponent component, Type type, JsonSerializationContext context) {
		throw new Error("Unresolved compilation problems: \n\tMetaComponent cannot be resolved to a type\n\tMetaComponentProperty cannot be resolved to a type\n\tMetaEventBinding cannot be resolved to a type\n\tMetaComponent cannot be resolved to a type\n");
	}	
	/**
	 * Callers of these static helpers must expect an Error, never a return value or a checked
	 * exception.
	 */
	public static String genJSONObject(String str){
		throw new Error("Unresolved compilation problem: \n");
	}

	public static List getEnumSource(String enumType,Locale local){
		throw new Error("Unresolved compilation problem: \n");
	}
	public static String getEnumAlias(com.dornemex.util.enums.Enum oen,Locale local){		
		throw new Error("Unresolved compilation problem: \n");
	}
}
