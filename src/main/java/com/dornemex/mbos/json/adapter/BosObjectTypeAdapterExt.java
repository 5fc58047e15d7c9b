/*
 * Gson adapter for IObjectValue that keeps BosObjectTypeAdapter's behaviour but reports no
 * property as multi-language.
 */
package com.dornemex.mbos.json.adapter;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.json.adapter.BosObjectTypeAdapter;
import com.dornemex.bos.util.BOSObjectType;

public class BosObjectTypeAdapterExt extends BosObjectTypeAdapter implements JsonSerializer<IObjectValue>,JsonDeserializer<IObjectValue>{

	/**
	 * Returns false for every object type and property.
	 */
	@Override
	public boolean isMultiLangEntityProperty(BOSObjectType objectType,String property) {
		//用于mbos关闭多语言开关
		return false;
	}

}
