/*
 * Converts CommonDataObject to and from JSON by going through its IObjectValue form, using the BOS
 * context of the current thread from Kson. Serializing converts with CDOUtils and hands the value
 * to BosObjectTypeAdapter; deserializing reads the bosType property to find the entity's value
 * class in metadata, parses the JSON into that class and converts the result back.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.cdo.CommonDataObject;
import com.dornemex.bos.cdo.utils.CDOUtils;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.common.EASBizException;

import java.lang.reflect.Type;
import java.util.Map;

public class CommonDataObjectTypeAdapter implements JsonSerializer<CommonDataObject>, JsonDeserializer<CommonDataObject> {

	@Override  
	public JsonElement serialize(CommonDataObject cdo, Type type,JsonSerializationContext jsc) {		
		JsonObject jo = null;
		IObjectValue ov = null;
		try {
			ov = CDOUtils.convertCDOToObjectInfo(Kson.getBOSContext(), cdo);
			BosObjectTypeAdapter bosObjectTypeAdapter = new BosObjectTypeAdapter();
			jo = bosObjectTypeAdapter.serialize(ov, type, jsc);
			return jo;
		} catch (BOSException e) {
			// Only the message is kept here, unlike deserialize, which passes the whole exception
			// on as the cause.
			throw new JsonParseException(e.getMessage());
		} catch (EASBizException e) {
			throw new JsonParseException(e.getMessage());
		}
	}
	
	@Override
	public CommonDataObject deserialize(JsonElement json, Type type,JsonDeserializationContext context) throws JsonParseException {
		Map jsonMap = null;
		try {
			 // This first parse serves only to read bosType; the same JSON text is parsed again
			 // below into the concrete class.
			 jsonMap = JSONUtils.convertJsonToObject(Kson.getBOSContext(), json.toString());
		} catch (BOSException e) {
			throw new JsonParseException(e);
		}

		String bosType = (String)jsonMap.get("bosType");
		Class clz = null;
		IObjectValue ov = null;
		CommonDataObject cdo = null;
		try {
			// The bosType string picks the metadata entity, and that entity names the value class
			// to load.
			clz = CommonDataObjectTypeAdapter.getBizObjectValueClass(Kson.getBOSContext(), BOSObjectType.create(bosType));		
			ov = (IObjectValue) JSONUtils.convertJsonToObject(Kson.getBOSContext(), json.toString(), clz);
			cdo = (CommonDataObject) CDOUtils.convertObjectInfoToCDO(Kson.getBOSContext(), ov);
			return cdo;	
		} catch (BOSException e) {
			throw new JsonParseException(e);
		} catch (EASBizException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Resolves the object value class an entity declares; an unknown class name becomes a
	 * BOSException that carries the name.
	 */
	public static final Class getBizObjectValueClass(Context ctx, BOSObjectType bosType) throws BOSException {

		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(bosType);
		String clzObjectValueName = entityObjectInfo.getObjectValueClass();

		Class clzObjectValue = null;

		try {
			// Loaded with Class.forName, so the class must be visible to the class loader of this
			// class.
			clzObjectValue = Class.forName(clzObjectValueName);
		} catch (ClassNotFoundException e) {
			throw new BOSException("can't find " + clzObjectValueName);
		}
		return clzObjectValue;
	}
	
}
