package com.dornemex.bos.json.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.dao.IObjectCollection;

import java.lang.reflect.Type;

public class BosObjectCollectionTypeAdapter implements JsonSerializer<com.dornemex.bos.dao.IObjectCollection> {

  /**
   * Elements are written in index order. Any exception stops the loop, and the array keeps the
   * elements serialized so far.
   */
  public JsonElement serialize(IObjectCollection coll, Type type, JsonSerializationContext context) {
	BosObjectTypeAdapter adapter = new BosObjectTypeAdapter();
    JsonArray ret = new JsonArray();
    try {
    	for(int nIndex = 0; nIndex < coll.size(); nIndex++) {
    		JsonObject e = adapter.serialize(coll.getObject(nIndex), null, null);
    		ret.add(e);
    	}
		
    	return ret;
    } catch (Exception e) {    	
    }
    return ret;
  }
}
