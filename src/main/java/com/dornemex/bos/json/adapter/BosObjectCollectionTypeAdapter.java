package com.dornemex.bos.json.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.dao.IObjectCollection;

import java.lang.reflect.Type;

public class BosObjectCollectionTypeAdapter implements JsonSerializer<com.dornemex.bos.dao.IObjectCollection> {

  /**
   * Elements are written in index order. Any exception is passed on to the caller as a
   * JsonParseException, as BosObjectTypeAdapter does.
   */
  public JsonElement serialize(IObjectCollection coll, Type type, JsonSerializationContext context) {
	BosObjectTypeAdapter adapter = new BosObjectTypeAdapter();
    JsonArray ret = new JsonArray();
    try {
    	for(int nIndex = 0; nIndex < coll.size(); nIndex++) {
    		JsonObject e = adapter.serialize(coll.getObject(nIndex), null, null);
    		ret.add(e);
    	}
    } catch (Exception e) {    	
    	throw new JsonParseException(e);
    }
    return ret;
  }
}
