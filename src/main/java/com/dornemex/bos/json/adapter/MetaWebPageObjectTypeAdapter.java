/*
 * Offers a serialize method shaped like JsonSerializer's for MetaWebEditPage, though the class
 * implements no Gson interface.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import unnamed.MetaWebEditPage;

// Built without the web page metadata classes; every entry point fails at run time.
public class MetaWebPageObjectTypeAdapter {
	/**
	 * Throws java.lang.Error, which the catch for Exception in Kson.initGson does not intercept,
	 * so no instance can be created or registered.
	 */
	public MetaWebPageObjectTypeAdapter() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe import com.dornemex.bos.meta cannot be resolved\n\tThe type MetaWebPageObjectTypeAdapter must implement the inherited abstract method JsonSerializer<MetaWebEditPage>.serialize(MetaWebEditPage, Type, JsonSerializationContext)\n\tMetaWebEditPage cannot be resolved to a type\n\tMetaWebEditPage cannot be resolved to a type\n");
	}

	public JsonElement serialize(MetaWebEditPage webPage, Type type, JsonSerializationContext context) {
		throw new Error("Unresolved compilation problem: \n\tMetaWebEditPage cannot be resolved to a type\n");
	}
	

}
