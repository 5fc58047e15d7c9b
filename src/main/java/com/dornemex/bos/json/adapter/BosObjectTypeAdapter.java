/*
 * Converts BOS business objects (IObjectValue) to and from Gson JSON trees. Each property's type
 * comes from getter return types found by reflection, or from entity metadata read through Kson's
 * BOS context. deserialize builds the target object from the JSON's bosType and converts each
 * entry by that type, recursing into nested objects and entry collections. serialize hands off to
 * convertInfoToJson, which walks the object's keys and writes bosType, extendedProps and typed
 * values; enums become objects carrying isenum, alias and value. Both entry points call
 * initMDLoader first so that metadata lookups have a loader.
 */
package com.dornemex.bos.json.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.ICommonBOSType;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.Utils;
import com.dornemex.bos.dao.xml.impl.MDLoader;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.json.Kson;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.access.MetaDataAccessFactory;
import com.dornemex.bos.metadata.access.entity.EntitySelect;
import com.dornemex.bos.metadata.access.entity.SimpleEntity;
import com.dornemex.bos.metadata.access.entity.SimpleProperty;
import com.dornemex.bos.metadata.access.entity.SimplePropertyCollection;
import com.dornemex.bos.metadata.entity.DataType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.OwnPropertyInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.ep.DataBaseCustomInfo;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.util.LocaleUtils;
import com.dornemex.util.SortedStringObjectMap;
import com.dornemex.util.enums.DoubleEnum;
import com.dornemex.util.enums.DynamicEnum;
import com.dornemex.util.enums.FloatEnum;
import com.dornemex.util.enums.IntEnum;
import com.dornemex.util.enums.StringEnum;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * BOS标准对象的序列化.
 * 
 */
public class BosObjectTypeAdapter implements JsonSerializer<IObjectValue>,
		JsonDeserializer<IObjectValue> {

	/**
	 * Used to wrap date-parse failures in deserialize and to log entry class names that cannot be
	 * resolved.
	 */
	private Logger logger=Logger.getLogger(BosObjectTypeAdapter.class);
	
	/**
	 * 时间类型的字符串格式
	 */
	public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/*
	 * 反序列化，把一个json格式的字符串转换为IObjectValue
	 * 
	 * @see
	 * com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement,
	 * java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public IObjectValue deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		// Makes sure the MDLoader singleton exists before any metadata lookup below.
		initMDLoader();

		JsonObject jsonObject = json.getAsJsonObject();

		Iterator iterator = jsonObject.entrySet().iterator();

		// Read up front because it is needed twice: to stamp the BOS type on the new object, and
		// to find entity metadata when the class cannot be instantiated or a collection has to be
		// created.
		String bosType = jsonObject.get("bosType") == null ? null : jsonObject
				.get("bosType").getAsString();

		try {
			// Type.toString() of a Class gives text such as "class com.a.FooInfo"; the part after
			// the first space, "com.a.FooInfo", is loaded as the target class.
			@SuppressWarnings("unchecked")
			Class clazz = Class.forName(type.toString().substring(type.toString().indexOf(" ")+1));
			IObjectValue objectInfo = null;
			// First tries the no-arg constructor; if that throws (for example for an interface),
			// the instance is built from the entity metadata of bosType instead.
			try {
				objectInfo = (IObjectValue) clazz.newInstance();
			} catch (Exception e) {
				EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory
						.getMetaDataLoader(Kson.getBOSContext()).getEntity(
								BOSObjectType.create(bosType));
				objectInfo = (IObjectValue) Utils
						.newObjectValueInstance(entityObjectInfo);
			}
			// The BOS type is set only on objects that implement ICommonBOSType.
			if(objectInfo != null && ICommonBOSType.class.isAssignableFrom(objectInfo.getClass())){
				((ICommonBOSType)objectInfo).setBOSType(BOSObjectType.create(bosType));
			}
			while (iterator.hasNext()) {
				Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
				// element.toString() is JSON text, so the checks below match an empty string
				// literal and the literal strings "null" and "undefined"; those store null and
				// skip type conversion.
				JsonElement element = jsonObject.get(entry.getKey());
				if (element.toString().equals("") || element.toString().equals("\"\"") || element.toString().equals("\"null\"")
						|| element.toString().equals("\"undefined\"")) {
					objectInfo.put(entry.getKey().toString(), null);
					continue;
				}
				// extendedProps is the key convertInfoToJson writes for extended properties; it is
				// read back as a SortedStringObjectMap and each entry restored with
				// setExtendedProperty.
				if (entry.getKey() != null && entry.getKey().equals("extendedProps")) {
					JsonElement extendPropValue =  jsonObject.get(entry.getKey());
					Map<String,String> map  = context.deserialize(extendPropValue, SortedStringObjectMap.class);

					for(String key : map.keySet()){
						objectInfo.setExtendedProperty(key, map.get(key));
					}
					continue;
				}
				// Looks for a getter first and falls back to entity metadata; null means neither
				// knows this key, so its type is guessed from the JSON value itself.
				Type returnType = getMetadataValueType(objectInfo,entry.getKey());
				if(returnType == null){
					JsonElement extendPropValue =  jsonObject.get(entry.getKey());
					Object realValue = null;
					if(extendPropValue.isJsonPrimitive()){
						// Order matters: int parsing is tried first, so "42" becomes Integer 42,
						// and any numeric text that fails it, such as "3.5", is taken by
						// getAsFloat as Float 3.5.
						try {
							realValue = Integer.parseInt(extendPropValue.getAsString());
						} catch (Exception e) {
							try {
								realValue = extendPropValue.getAsFloat();
								} catch (Exception e1) {
									try {
										realValue = extendPropValue.getAsLong();
										} catch (Exception e2) {
											try {
												realValue = extendPropValue.getAsDouble();
												} catch (Exception e3) {
													try {
														// Reached only when no numeric parse works:
														// brace-wrapped text is parsed as a HashMap, "true"
														// or "false" in any case becomes a Boolean, and
														// anything else stays a String.
														String strRealValue = extendPropValue.getAsString();
														if(strRealValue.startsWith("{") && strRealValue.endsWith("}")){
															realValue = Kson.getGson().fromJson(strRealValue, HashMap.class);
														}else if(strRealValue.equalsIgnoreCase("true")){
															realValue = Boolean.TRUE;
														}else if(strRealValue.equalsIgnoreCase("false")){
															realValue = Boolean.FALSE;
														}else{
															realValue = strRealValue;
														}
														} catch (Exception e4) {
															realValue = extendPropValue.getAsBoolean();
														}
											}
								}
						}
						}
					}else if(extendPropValue.isJsonObject()){
						// An object carrying "isenum" has the enum shape written by
						// convertInfoToJson, so only its "value" is kept.
						realValue = context.deserialize(extendPropValue,HashMap.class);
						if(realValue != null && ((HashMap)realValue).containsKey("isenum")){
							realValue = ((HashMap)realValue).get("value");
						}
					}else{
						// Arrays and any other non-primitive, non-object element are stored as
						// their raw JSON text.
						realValue = extendPropValue.toString();
					}
					objectInfo.put(entry.getKey(), realValue);
					continue;
				}
				String typeStr = returnType.toString();
				// For primitive types toString() has no space, so indexOf gives -1 and the whole
				// name is kept; the primitive names are then swapped for their wrapper classes
				// because Class.forName cannot load "int" and the like.
				typeStr = typeStr.substring(typeStr.indexOf(" ")+1);
				Class dataType = null;
				if(typeStr.equals("int")){
					typeStr = "java.lang.Integer";
				}else if(typeStr.equals("float")){
					typeStr = "java.lang.Float";
				}else if(typeStr.equals("double")){
					typeStr = "java.lang.Double";
				}else if(typeStr.equals("boolean")){
					typeStr = "java.lang.Boolean";
				}else if(typeStr.equals("String")){
					typeStr = "java.lang.String";
				}
				dataType = Class.forName(typeStr);
				// A JSON null leaves the property untouched; nothing is put.
				if(element.isJsonNull()){
					// 元素为空，忽略
				}else if (asSubClass(dataType,String.class)) {
					if (isMultiLangEntityProperty(objectInfo.getBOSType(),entry.getKey())) {
						JsonObject jsonValue = null;// 目标值Json表述

						// A multi-language value given as an object maps locale names to strings;
						// each is stored under its locale, and the one for the context's locale is
						// also stored as the plain value.
						if (element.isJsonObject()) {
							jsonValue = element.getAsJsonObject();

							Iterator itLang = jsonValue.entrySet().iterator();

							while (itLang.hasNext()) {
								Map.Entry entity = (Map.Entry) itLang.next();

								String key = (String) entity.getKey();

								Object value = entity.getValue();
								if (!(value instanceof JsonNull)) {
									value = ((JsonPrimitive) value).getAsString();
								} else {
									value = null;
								}
								Locale locale = LocaleUtils.getLocale(key);

								if (Kson.getBOSContext().getLocale().equals(locale)) {
									// 初始化值
									objectInfo.put(entry.getKey(), value);
								}
								// 创建多语言对象
								objectInfo.put(entry.getKey(), value, locale);
							}

							continue;
						} else {
							// A brace-wrapped string is parsed with JSONUtils into a
							// locale-to-value map; any other string is stored as the plain value.
							String strMultiLangValue = element.getAsString();
							if (isMultiLangValueFormat(strMultiLangValue)) {

								Map multiLangPartValue = JSONUtils
										.convertJsonToObject(Kson.getBOSContext(), strMultiLangValue);
								Iterator keysIterator = multiLangPartValue.keySet()
										.iterator();

								while (keysIterator.hasNext()) {
									String key = (String) keysIterator.next();
									Object value = multiLangPartValue.get(key);

									if (value != null) {
										objectInfo.put(entry.getKey(), value,
												LocaleUtils.getLocale(key));
									} else {
										objectInfo.put(entry.getKey(), null,
												LocaleUtils.getLocale(key));
									}
								}
								continue;
							} else {
								objectInfo.put(entry.getKey(), strMultiLangValue);
								continue;
							}
						}
					}
					objectInfo.put(entry.getKey(), element.getAsString());
				} else if (asSubClass(dataType,Boolean.class)) {
					// Numbers map to true when nonzero, so 2 gives true and 0 gives false; the
					// text "true" makes getAsInt throw NumberFormatException, and getAsBoolean
					// reads it instead.
					try {
						if(element.getAsInt()!=0){
							objectInfo.put(entry.getKey(), true);
						}else{
							objectInfo.put(entry.getKey(), false);
						}
					} catch (NumberFormatException e) { // 如果不能转化为数字,说明是布尔型
						objectInfo.put(entry.getKey(), element.getAsBoolean());
					}
				} else if (asSubClass(dataType,Integer.class)) {
					// The fraction is cut off as text, so "12.7" is stored as the string "12".
					String num=element.getAsString();
					if(num.indexOf(".")>=0){
						num=num.substring(0, num.indexOf("."));
					}
					objectInfo.put(entry.getKey(), num);
				} else if (asSubClass(dataType,Long.class)) {
					String num=element.getAsString();
					if(num.indexOf(".")>=0){
						num=num.substring(0, num.indexOf("."));
					}
					objectInfo.put(entry.getKey(), num);
				} else if (asSubClass(dataType,Float.class)) {
					objectInfo.put(entry.getKey(), element.getAsFloat());
				} else if (asSubClass(dataType,Double.class)) {
					objectInfo.put(entry.getKey(), element.getAsDouble());
				} else if (asSubClass(dataType,BigDecimal.class)) {
					objectInfo.put(entry.getKey(), element.getAsBigDecimal());
				} else if (asSubClass(dataType,Date.class)) {
					// A "T" separator is replaced with a space, and everything after the last dot
					// (fractional seconds and any suffix after them) is dropped before parsing.
					String dateValue = element.getAsString();
					if(dateValue.indexOf("T")>=0){
						dateValue = dateValue.replace("T", " ");
						if(dateValue.lastIndexOf(".")>0){
							dateValue = dateValue.substring(0, dateValue.lastIndexOf("."));
						}
					}
					// Patterns run from most to least precise; parse reads from the start of the
					// text, so a value with seconds matches the first pattern and a date-only
					// value falls through to "yyyy-MM-dd".
					String[] formats = {DATEFORMAT,"yyyy-MM-dd HH:mm","yyyy-MM-dd"};
					boolean invalid = true;
					for(String fmt : formats){
						try{
							SimpleDateFormat format = new SimpleDateFormat(fmt);
							objectInfo.put(entry.getKey(), format.parse(dateValue));
							invalid = false;
							break;
						}catch(Exception e){
							continue;
						}
					}
					if(invalid){
						// No pattern matched: the BOSException is wrapped through ExceptionUtils,
						// and the outer catch turns it into a JsonParseException.
						throw new ExceptionUtils(logger).wrapMbosException(new BOSException("时间解析失败:"+dateValue),Kson.getBOSContext());
					}
				} else if (asSubClass(dataType,Timestamp.class)) {
					// Only the full pattern is accepted here, and the property receives epoch
					// milliseconds as a long rather than the Date.
					SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
					Date date = format.parse(element.getAsString());
					objectInfo.put(entry.getKey(), date.getTime());
				} else if (asSubClass(dataType,BOSUuid.class)) {
					// An empty id string leaves the property unset instead of reading a BOSUuid.
					if (element.getAsString() != null && !element.getAsString().equals("")) {
						objectInfo.put(entry.getKey(), BOSUuid.read(element.getAsString()));
					}
				} else if (asSubClass(dataType,IObjectCollection.class)){
					// An existing collection on the object is reused; otherwise the link
					// property's supplier entity type gives the entry bosType, and a collection
					// for that entity is created and stored.
					IObjectCollection objectCollection =(IObjectCollection)objectInfo.get(entry.getKey());
					if (element.isJsonArray()){
						JsonArray jsonArray = (JsonArray) element.getAsJsonArray();
						String entrybostype = null;
						if(objectCollection==null){
							entrybostype = ((LinkPropertyInfo)MetaDataLoaderFactory.getMetaDataLoader(Kson.getBOSContext()).getEntity(BOSObjectType.create(bosType)).getPropertyByName(entry.getKey()))
							.getRelationship().getSupplierObject().getType().toString();

							objectCollection = (IObjectCollection)Utils.newObjectCollectionInstance(
									MetaDataLoaderFactory.getLocalMetaDataLoader(Kson.getBOSContext()).getEntity(BOSObjectType.create(entrybostype))); 
							objectInfo.put(entry.getKey(), objectCollection);
						}
						// 解析数据
						for (int nIndex = 0; nIndex < jsonArray.size(); nIndex++) {
							// Entries of this collection class get bosType injected from the link
							// metadata, so the recursive call can stamp it and build the entry
							// from metadata when needed.
							if("com.dornemex.eas.ep.CoreBillBaseCustomEntryCollection"
									.equals(objectCollection.getClass().getName())){
								JsonObject entryObj = (JsonObject)jsonArray.get(nIndex);
								entryObj.addProperty("bosType",((LinkPropertyInfo)MetaDataLoaderFactory.getMetaDataLoader(Kson.getBOSContext()).getEntity(BOSObjectType.create(bosType)).getPropertyByName(entry.getKey()))
										.getRelationship().getSupplierObject().getType().toString());
							}
							// Each entry is deserialized recursively with the entry Info class
							// derived from the collection's class name.
							objectCollection.addObject((IObjectValue) this.deserialize(jsonArray.get(nIndex), getEntryValueType(objectCollection),
									context));
						}
					}
				} else if (asSubClass(dataType,DataBaseCustomInfo.class)){
					// Only the "id" of the custom object is carried over into a new
					// DataBaseCustomInfo.
					JsonObject customJsonObject = element.getAsJsonObject();
					if(customJsonObject!=null){
						DataBaseCustomInfo dataBaseCustomInfo=new DataBaseCustomInfo();
						dataBaseCustomInfo.setId(BOSUuid.read(customJsonObject.get("id").getAsString()));
						objectInfo.put(entry.getKey(),dataBaseCustomInfo);
					}
				} else if (asSubClass(dataType,IObjectValue.class)) {
					// Nested objects recurse with the getter or metadata type as the target class.
					objectInfo.put(entry.getKey(), this.deserialize(element, returnType,
							context));
				} else if (asSubClass(dataType,IntEnum.class)) {
					// Enum classes are resolved through their static getEnum method with a
					// primitive parameter; the value comes either from the object form {"value":
					// ...} that serialize writes or from a bare value.
					Method method = dataType.getMethod("getEnum",
							new Class[] { int.class });
					Object result = null;
					String num=null;
					if(element.isJsonObject()){
						num = element.getAsJsonObject().get("value").toString();
						// Any fraction is dropped before parseInt, so "3.0" becomes 3.
						if(num.indexOf(".")>=0){
							num=num.substring(0, num.indexOf("."));
						}
						result = method.invoke(dataType,Integer.parseInt(num));
					}else{
						num = element.getAsString();
						if(num.indexOf(".")>=0){
							num=num.substring(0, num.indexOf("."));
						}
						result = method.invoke(dataType, Integer.parseInt(num));
					}
					objectInfo.put(entry.getKey(), result);
				} else if (asSubClass(dataType,StringEnum.class)) {
					Method method = dataType.getMethod("getEnum",
							new Class[] { String.class });
					Object result = null;
					if(element.isJsonObject()){
						result = method.invoke(dataType,element.getAsJsonObject().get("value").getAsString());
					}else{
						result = method.invoke(dataType,element.getAsString());
					}
					objectInfo.put(entry.getKey(), result);
				} else if (asSubClass(dataType,FloatEnum.class)) {
					Method method = dataType.getMethod("getEnum",
							new Class[] { float.class });
					Object result = null;
					if(element.isJsonObject()){
						result = method.invoke(dataType,element.getAsJsonObject().get("value").getAsFloat());
					}else{
						result = method.invoke(dataType, element.getAsFloat());
					}
					objectInfo.put(entry.getKey(), result);
				} else if (asSubClass(dataType,DoubleEnum.class)) {
					Method method = dataType.getMethod("getEnum",
							new Class[] { double.class });
					Object result = null;
					if(element.isJsonObject()){
						result =  method.invoke(dataType,element.getAsJsonObject().get("value").getAsDouble());
					}else{
						result =  method.invoke(dataType,element.getAsDouble());
					}
					objectInfo.put(entry.getKey(), result);
				} else if (asSubClass(dataType,DynamicEnum.class)) {
					// Dynamic enums need the object form, because the "value" member is read
					// directly.
					Object result = DynamicEnum.getEnum(dataType.getName(), element.getAsJsonObject().get("value"));
					objectInfo.put(entry.getKey(), result);
				}
			}

			return objectInfo;

		} catch (Exception ex) {
			// Every failure, including reflection and parse errors, reaches the caller as a
			// JsonParseException.
			throw new JsonParseException(ex);
		}

	}
	/**
	 * Argument order is the reverse of isAssignableFrom: true when source is dest or a subtype of
	 * it.
	 */
	private boolean asSubClass(Class source, Class dest){
		return dest.isAssignableFrom(source);
	}

	/**
	 * 判断指定的实体属性是否为多语言。
	 * 
	 * @param bosObjectType  实体对象
	 * @param property  属性名
	 * @return 是--true；否--false
	 */
	public boolean isMultiLangEntityProperty(BOSObjectType bosObjectType,
			String property) {
		// Returns false for every type and property, so String values are read and written as
		// plain strings.
		return false;
	}
    public boolean isMultiLangValueFormat(String text){
        // Only checks for surrounding braces; the text is not validated as JSON.
        if(text==null) return false;

        if(text.startsWith("{") && text.endsWith("}")){
            return true;
        }        
        return false;
    }

	private void initMDLoader() {
		// The unlocked getInstance handles the common case; on failure it retries under the class
		// lock so only one thread creates the instance, and a creation failure is printed, not
		// thrown.
		try {
			MDLoader.getInstance();
		} catch (Exception e) {
			synchronized (BosObjectTypeAdapter.class) {
				try {
					MDLoader.getInstance();
				} catch (Exception e2) {
					try {
						MDLoader.createInstance(new Context());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取一个对象的指定属性性的类型。
	 * 
	 * @param clazz
	 * @param property
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	private Type getValueType(Class clazz, String property) {
		if (clazz == null)
			return null;
		try {
			// For "name" the candidates are "getName" and "isName", compared ignoring case.
			String strMethod = "get" + property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			String strMethodByBoolean = "is"
					+ property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			
			Type type = null;
			for (Method method : clazz.getMethods()) {
				if (method.getName().equalsIgnoreCase(strMethod)
						|| method.getName().equalsIgnoreCase(strMethodByBoolean)) {
					// A matching method that takes parameters is only remembered as a fallback; a
					// parameterless getter returns at once, and if nothing matches the superclass
					// is searched.
					if (method.getParameterTypes().length > 0) {
						type = method.getGenericReturnType();
					} else {
						return method.getGenericReturnType();
					}

				}
			}
			if (type != null)
				return type;
			return getValueType(clazz.getSuperclass(), property);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 获取指定对象的属性集合。
	 * 
	 * @param bosType
	 * @return
	 */
	@SuppressWarnings("unused")
	private SimplePropertyCollection getEntityProperties(BOSObjectType bosType) {
		List<String> propertyList = new ArrayList<String>();
		try {
			// Selects every property with its dataType, through the local metadata service when a
			// BOS context is set and the remote one otherwise.
			EntitySelect select = new EntitySelect(bosType);
			select.propertySelect().select(new String[] { "*" },
					new String[] { "dataType" });

			SimpleEntity entity = null;
			if (Kson.getBOSContext() != null)
				entity = MetaDataAccessFactory.getLocalInstance(
						Kson.getBOSContext()).select(select);
			else
				entity = MetaDataAccessFactory.getRemoteInstance()
						.select(select);
			if (entity == null) {
				return null;
			}
			SimplePropertyCollection propertyCollection = entity.properties();
			return propertyCollection;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取属性的原始数据类型。
	 * 
	 * @param propertyObject
	 * @return
	 */
	private Type getMetadataValueType(SimpleProperty propertyObject) {
		String strDataType = null;
		if (propertyObject == null)
			return null;

		// OBJECTVALUE and ENUM use the referenced class name, the basic types map to wrapper
		// classes, and the rest use the DataType's Java type name.
		if (propertyObject.getDataType() == DataType.OBJECTVALUE) {

			strDataType = propertyObject.getRefTypeInfo();

		} else if (propertyObject.getDataType() == DataType.ENUM) {

			strDataType = propertyObject.getRefTypeInfo();

		} else if (propertyObject.getDataType() == DataType.STRING) {

			strDataType = "java.lang.String";

		} else if (propertyObject.getDataType() == DataType.INTEGER) {

			strDataType = "java.lang.Integer";

		} else if (propertyObject.getDataType() == DataType.FLOAT) {

			strDataType = "java.lang.Float";

		} else if (propertyObject.getDataType() == DataType.DOUBLE) {

			strDataType = "java.lang.Double";

		} else if (propertyObject.getDataType() == DataType.BOOLEAN) {

			strDataType = "java.lang.Boolean";

		} else {
			strDataType = propertyObject.getDataType().getJavaTypeName();

		}
		Type dataType = null;
		try {
			dataType = Class.forName(strDataType);
		} catch (ClassNotFoundException e) {

			// An enum class that cannot be loaded is treated as DynamicEnum, which sends
			// serialization to the dynamic-enum output.
			if (propertyObject.getDataType() == DataType.ENUM) {

				dataType = DynamicEnum.class;

			}
			e.printStackTrace();
		}
		return dataType;
	}

	/**
	 * 获取对象中属性的类型。
	 * 
	 * @param objectValue
	 * @param property
	 * @return
	 */
	private Type getMetadataValueType(IObjectValue objectValue, String property) {
		try {
			Type dataType = null;

			// Reflection is tried first; metadata is queried only when no getter matches.
			dataType = getValueType(objectValue.getClass(), property);
			if (dataType != null)
				return dataType;

			EntitySelect select = new EntitySelect(objectValue.getBOSType());
			select.propertySelect().select(new String[] { "*" },
					new String[] { "dataType" });

			SimpleEntity entity = null;
			if (Kson.getBOSContext() != null)
				entity = MetaDataAccessFactory.getLocalInstance(
						Kson.getBOSContext()).select(select);
			else
				entity = MetaDataAccessFactory.getRemoteInstance()
						.select(select);

			// Exact name lookup first, then a case-insensitive scan of all properties.
			SimpleProperty propertyObject = entity.property(property);
			String strDataType = null;// 数据类型(全名)
			if (propertyObject == null) {
				SimplePropertyCollection simplePropertyCollection = entity
						.properties();
				for (int nIndex = 0; nIndex < simplePropertyCollection.size(); nIndex++) {
					SimpleProperty simpleProperty = simplePropertyCollection
							.get(nIndex);
					if (simpleProperty.getName()
							.equalsIgnoreCase(property)) {
						propertyObject = simpleProperty;
						break;
					}
				}
			}
			if (propertyObject == null)
				return null;

			if (propertyObject.getDataType() == DataType.OBJECTVALUE) {

				strDataType = propertyObject.getRefTypeInfo();

			} else if (propertyObject.getDataType() == DataType.ENUM) {

				strDataType = propertyObject.getRefTypeInfo();

			} else if (propertyObject.getDataType() == DataType.STRING) {

				strDataType = "java.lang.String";

			} else if (propertyObject.getDataType() == DataType.INTEGER) {

				strDataType = "java.lang.Integer";

			} else if (propertyObject.getDataType() == DataType.FLOAT) {

				strDataType = "java.lang.Float";

			} else if (propertyObject.getDataType() == DataType.DOUBLE) {

				strDataType = "java.lang.Double";

			} else if (propertyObject.getDataType() == DataType.BOOLEAN) {

				strDataType = "java.lang.Boolean";

			} else {
				strDataType = propertyObject.getDataType()
						.getJavaTypeName();

			}
			dataType = null;
			try {
				// This overload has no DynamicEnum fallback: an unloadable class returns null, and
				// deserialize then treats the key as untyped.
				dataType = Class.forName(strDataType);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			return dataType;
		} catch (BOSException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取分录对象的类型。
	 * 
	 * @param collection
	 * @return
	 */
	private Type getEntryValueType(IObjectCollection collection) {
		Type returnType = null;
		String collectionClassName = collection.getClass().getName();

		// For "com.a.FooEntryCollection" the text before the last "Collection" plus "Info" gives
		// "com.a.FooEntryInfo".
		String entryInfoClassName = collectionClassName.substring(0,
				collectionClassName.lastIndexOf("Collection"));
		entryInfoClassName += "Info";
		try {
			returnType = Class.forName(entryInfoClassName);
		} catch (ClassNotFoundException e) {
			// An unresolved class is logged and null is returned as the entry type.
			logger.error("collectionClassName:"+collectionClassName);
			e.printStackTrace();
		}
		return returnType;
	}

	/**
	 * 通过java反射机制来得对象的属性值。
	 * 
	 * @param object
	 * @param objectClass
	 * @param property
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object getObjectValue(Object object, Class objectClass,
			String property) {
		if (object == null)
			return null;
		try {
			String strMethod = "get" + property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			String strMethodByBoolean = "is"
					+ property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			// Invokes the first public getX or isX method matching ignoring case; any failure,
			// including running out of superclasses, yields null.
			for (Method method : objectClass.getMethods()) {
				if (method.getName().equalsIgnoreCase(strMethod)
						|| method.getName().equalsIgnoreCase(strMethodByBoolean)) {
					return method.invoke(object, null);
				}
			}
			return getObjectValue(object, objectClass.getSuperclass(),
					property);
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 序列化
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type,
	 * com.google.gson.JsonSerializationContext)
	 */
	public JsonObject serialize(IObjectValue objectValue, Type type,
			JsonSerializationContext context) {
		initMDLoader();
		JsonObject jsonObject = null;
		// A null object serializes to null, and errors are printed before being wrapped.
		if (objectValue == null)
			return null;
		try {
			jsonObject = this.convertInfoToJson(context, objectValue, 0);
		} catch (Exception e) {
			// Errors are printed and passed on to the caller as a JsonParseException.
			e.printStackTrace();
			throw new JsonParseException(e);
		}
		return jsonObject;
	}

	/**
	 * 将对象转换为json对象。
	 * 
	 * @param context
	 * @param objectValue
	 *            对象
	 * @param level
	 * @return
	 */
	private JsonObject convertInfoToJson(JsonSerializationContext context,IObjectValue objectValue,int level){
		if(objectValue == null)
			return null;
		String jsonBuffer="";
		Class objectClazz = objectValue.getClass();
		IObjectValue tempObjectInfo = null;
		// The top-level call passes 0, so the root is level 1; an object reached at level 8
		// returns null, which cuts deep or cyclic graphs.
		level ++;
		if(level > 7)
			return null;

		JsonObject jsonObject = new JsonObject();

		// bosType is written first on each emitted object so deserialize can read it before
		// converting properties.
		jsonObject.addProperty("bosType", objectValue.getBOSType().toString());
		
		//增加扩展字段序列化
		SortedStringObjectMap ssom = (SortedStringObjectMap)objectValue.getExtendedProperties();
		// extendedProps appears only when the object has extended properties.
		if(ssom.size() > 0)
		{
			jsonObject.add("extendedProps", context.serialize(ssom, SortedStringObjectMap.class));
		}

		try{
			jsonBuffer = jsonBuffer + "${leftbracket_2312415321232}";
			Iterator iterator;// 实体类元数据属性结果集

			Enumeration propertyKeys;// 实体属性结果集

			SimpleProperty metaProperty;// 实体对应的元数据类型

			SimplePropertyCollection metaPropertyCollection = this
					.getEntityProperties(objectValue.getBOSType());
			// Without metadata, only bosType and any extendedProps are returned.
			if (metaPropertyCollection == null) {
				return jsonObject;
			}

			iterator = metaPropertyCollection.iterator();
			propertyKeys = objectValue.keys();

			while (propertyKeys.hasMoreElements()) {
				String propertyKey = (String) propertyKeys.nextElement();
				// Keys ending in _l1, _l2 or _l3 are left out; only the base key is serialized.
				if(propertyKey != null && (propertyKey.endsWith("_l1") || propertyKey.endsWith("_l2") || propertyKey.endsWith("_l3")) ){
					continue;
				}
				SimpleProperty simpleProperty = null;
				for(int nMetaPropertyIndex = 0; nMetaPropertyIndex < metaPropertyCollection.size();nMetaPropertyIndex++){
					metaProperty = metaPropertyCollection.get(nMetaPropertyIndex);
					if (metaProperty.getName().equalsIgnoreCase(propertyKey)) {
						simpleProperty = metaProperty;
						break;
					}
				}
				String key = null;// 属性的key
				if (simpleProperty != null) {
					key = simpleProperty.getName();
				} else {
					// 元数据中没有相应的字段时，从实体类的方法中取真实属性名
					key = getRealByEntity(objectClazz, propertyKey);
					if(key==null){
						key = propertyKey;
					}
				}
				// The first letter is lowered, e.g. "Number" becomes "number", and the value is
				// read with that key.
				key = key.substring(0, 1).toLowerCase()+key.substring(1);
				String realKey = key;
				Object value = objectValue.get(key);
				if (value == null) {
					continue;
				}
				Type returnType = null;
				if (simpleProperty != null) {
					returnType = getMetadataValueType(simpleProperty);
				} else {
					returnType = value.getClass();
				}
				if (returnType == null)
					continue;
				String typeStr = returnType.toString();

				typeStr = typeStr.substring(typeStr.indexOf(" ")+1);
				@SuppressWarnings("unchecked")
				Class dataType = Class.forName(typeStr);
				// Only enum metadata types are kept; otherwise the value's runtime class picks the
				// branch, so an INTEGER property holding a BigDecimal goes through the Number
				// branch.
				if (!asSubClass(dataType,com.dornemex.util.enums.Enum.class)) {
					// 如果非枚举类型，直接用java反射的类型
					dataType = value.getClass();
				}

				if (asSubClass(dataType,String.class)) {
					if(isMultiLangEntityProperty(objectValue.getBOSType(), key))
					{
						JsonObject jsonValue = new JsonObject();
						if(objectValue.get(key,LocaleUtils.locale_l1)!=null){
							jsonValue.add(LocaleUtils.locale_l1.getDisplayName(),new JsonPrimitive(objectValue.get(key,LocaleUtils.locale_l1).toString()));
						}else{
							jsonValue.add(LocaleUtils.locale_l1.getDisplayName(),null);
						}
						if(objectValue.get(key,LocaleUtils.locale_l2)!=null){
							jsonValue.add(LocaleUtils.locale_l2.getDisplayName(),new JsonPrimitive(objectValue.get(key,LocaleUtils.locale_l2).toString()));
						}else{
							jsonValue.add(LocaleUtils.locale_l2.getDisplayName(),null);
						}
						if(objectValue.get(key,LocaleUtils.locale_l3)!=null){
							jsonValue.add(LocaleUtils.locale_l3.getDisplayName(),new JsonPrimitive(objectValue.get(key,LocaleUtils.locale_l3).toString()));
						}else{
							jsonValue.add(LocaleUtils.locale_l3.getDisplayName(),null);
						}

						jsonObject.add(realKey, jsonValue);
					} else {

						jsonObject.add(realKey, new JsonPrimitive(value.toString()));
					}
				} else if (asSubClass(dataType,Number.class)) {

					jsonObject.add(realKey, new JsonPrimitive((Number) value));

				} else if (asSubClass(dataType,IObjectValue.class)) {
					// Nested objects share the depth counter; one past the limit is written as
					// JSON null.
					jsonObject.add(realKey, convertInfoToJson(context,(IObjectValue)value,level));
				} else if (asSubClass(dataType,Boolean.class)) {
					if (value != null) {
						jsonObject.add(realKey, new JsonPrimitive((Boolean) value));
					} else {
						jsonObject.add(realKey, null);
					}
				} else if (asSubClass(dataType,IObjectCollection.class)) {
					// Collection entries that hit the depth limit are dropped from the array
					// rather than written as null.
					JsonArray jsonValueArray = new JsonArray();
					IObjectCollection objectCollection = (IObjectCollection) value;
					for (int nIndex = 0; nIndex < objectCollection.size(); nIndex++) {
						IObjectValue entryObject = objectCollection.getObject(nIndex);
						JsonObject jo = convertInfoToJson(context, entryObject,level);
						if(jo != null){
							jsonValueArray.add(jo);
						}
					}
					jsonObject.add(realKey, jsonValueArray);
				} else if (asSubClass(dataType,com.dornemex.util.enums.Enum.class)) {
					JsonObject jsonValue = new JsonObject();
					// Three lookups in turn: the getter's enum; then the raw value passed to
					// static getEnum; then a DynamicEnum from the property's metadata ref. If all
					// fail, the property is omitted.
					Object objectValue1 = (com.dornemex.util.enums.Enum) getObjectValue(objectValue,objectValue.getClass(), key);
					if(objectValue1 == null){
						try{
							Object evalue = getGetObjectValue(objectValue,key);
							// getEnum takes primitive parameters, so Integer, Float and Double map
							// to int, float and double; other values use their own class.
							Class eclass = evalue instanceof Integer ? int.class
									: evalue instanceof Float ? float.class
									: evalue instanceof Double ? double.class : evalue.getClass();
							Method m = dataType.getMethod("getEnum", eclass);
							objectValue1 = (com.dornemex.util.enums.Enum) m.invoke(dataType, evalue);
						}catch(Exception ee){}
					}
					if(objectValue1 == null){
						try{
							EntityObjectInfo entity = MetaDataLoaderFactory
									.getMetaDataLoader(null).getEntity(objectValue.getBOSType());
							// The runtime property lookup uses the lower-cased key.
							OwnPropertyInfo prop = (OwnPropertyInfo)entity.getPropertyByNameRuntime(key.toLowerCase());
							if(value != null)
								objectValue1 = DynamicEnum.getEnum(prop.getMetaDataRef(), value.toString());
						}catch(Exception ee){
							
						}
						if(objectValue1 == null)
							continue;
					}
					// 动态枚举
					if (objectValue1 instanceof DynamicEnum || asSubClass(dataType,DynamicEnum.class)) {
						String strAlias = null;
						if (Kson.getBOSContext().getLocale().equals(LocaleUtils.locale_l1)) {
							strAlias = ((DynamicEnum) objectValue1).getName();
						} else {
							strAlias = ((DynamicEnum) objectValue1).getAlias();
						}
						jsonValue.add("isenum", new JsonPrimitive(true));
						jsonValue.add("alias", new JsonPrimitive(strAlias));
						jsonValue.add("value", new JsonPrimitive(((DynamicEnum) objectValue1).getValue()));
						//调用私有成员获取	
						try{
							Class cl =  objectValue1.getClass();
							// enumclass is read from a private "pk" field through reflection and
							// is left out when that fails.
							Field f = cl.getDeclaredField("pk");	
							f.setAccessible(true);
							jsonValue.add("enumclass", new JsonPrimitive(f.get(objectValue1).toString()));
						}catch(Exception e){}
					} else if(asSubClass(dataType,IntEnum.class)) {
						String strAlias = null;
						if (Kson.getBOSContext().getLocale().equals(LocaleUtils.locale_l1)) {
							strAlias = ((IntEnum) objectValue1).getName();
						} else {
							strAlias = ((IntEnum) objectValue1).getAlias(Kson.getBOSContext().getLocale());
						}
						jsonValue.add("isenum", new JsonPrimitive(true));
						jsonValue.add("alias", new JsonPrimitive(strAlias));
						jsonValue.add("value", new JsonPrimitive(((IntEnum) objectValue1).getValue()));
					}else if(asSubClass(dataType,FloatEnum.class)) {
						String strAlias = null;
						if (Kson.getBOSContext().getLocale().equals(LocaleUtils.locale_l1)) {
							strAlias = ((FloatEnum) objectValue1).getName();
						} else {
							strAlias = ((FloatEnum) objectValue1).getAlias(Kson.getBOSContext().getLocale());
						}
						jsonValue.add("isenum", new JsonPrimitive(true));
						jsonValue.add("alias", new JsonPrimitive(strAlias));
						jsonValue.add("value", new JsonPrimitive(((FloatEnum) objectValue1).getValue()));
					}else if(asSubClass(dataType,DoubleEnum.class)) {
						String strAlias = null;
						if (Kson.getBOSContext().getLocale().equals(LocaleUtils.locale_l1)) {
							strAlias = ((DoubleEnum) objectValue1).getName();
						} else {
							strAlias = ((DoubleEnum) objectValue1).getAlias(Kson.getBOSContext().getLocale());
						}
						jsonValue.add("isenum", new JsonPrimitive(true));
						jsonValue.add("alias", new JsonPrimitive(strAlias));
						jsonValue.add("value", new JsonPrimitive(((DoubleEnum) objectValue1).getValue()));
					}else if(asSubClass(dataType,StringEnum.class)) {
						String strAlias = null;
						if (Kson.getBOSContext().getLocale().equals(LocaleUtils.locale_l1)) {
							strAlias = ((StringEnum) objectValue1).getName();
						} else {
							strAlias = ((StringEnum) objectValue1).getAlias(Kson.getBOSContext().getLocale());
						}
						jsonValue.add("isenum", new JsonPrimitive(true));
						jsonValue.add("alias", new JsonPrimitive(strAlias));
						jsonValue.add("value", new JsonPrimitive(((StringEnum) objectValue1).getValue()));
					}
					jsonBuffer = jsonBuffer + "}";
					jsonObject.add(realKey, jsonValue);
				}else if(asSubClass(dataType,BOSUuid.class)) {
					jsonObject.add(realKey, new JsonPrimitive(value.toString()));
				}else if (asSubClass(dataType,Timestamp.class)) {
					// Dates and timestamps use DATEFORMAT, the same pattern deserialize tries
					// first; values already held as Strings are written unchanged.
					SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
					if (value instanceof String) {
						jsonObject.add(realKey, new JsonPrimitive(value.toString()));
					} else {
						jsonObject.add(realKey, new JsonPrimitive(format.format((Date) value)));
					}
				} else if (asSubClass(dataType, Date.class)) {
					SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
					if (value instanceof String) {
						jsonObject.add(realKey, new JsonPrimitive(value.toString()));
					} else {
						jsonObject.add(realKey, new JsonPrimitive(format.format((Date) value)));
					}
				} else {
					// Any other type is left to the Gson context's default serialization.
					jsonObject.add(realKey, context.serialize(value));
				}
			}
			return jsonObject;
		}catch(Exception exception){
			throw new JsonParseException(exception);
		}
	}


	private Object getGetObjectValue(Object object,String property){
		if(object == null)
			return null;
		// CoreBaseInfo直接使用get方法来获取属性值
		if(object instanceof CoreBaseInfo){
			return ((CoreBaseInfo)object).get(property);
		}else{
			return null;
		}
	}
	/*
	 * 通过实体元数据查找属性的真实名称(忽略大小写)
	 */
	private String getRealByEntity(IObjectValue objectValue, String property) {
		try {
			EntitySelect select = new EntitySelect(objectValue.getBOSType());
			select.propertySelect().select(new String[] { "*" },
					new String[] { "dataType" });

			SimpleEntity entity = null;
			if (Kson.getBOSContext() != null)
				entity = MetaDataAccessFactory.getLocalInstance(
						Kson.getBOSContext()).select(select);
			else
				entity = MetaDataAccessFactory.getRemoteInstance()
						.select(select);

			SimplePropertyCollection propertyCollection = entity.properties();
			for (int nIndex = 0; nIndex < propertyCollection.size(); nIndex++) {
				SimpleProperty propertyObject = propertyCollection.get(nIndex);
				if (propertyObject.getName().equalsIgnoreCase(property)) {
					return propertyObject.getName();
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取代码实体字段的真实属性名
	 * @param clazz
	 * @param property
	 * @return
	 */
	private String getRealByEntity(Class clazz,String property){
		if(clazz == null || property == null || property.equals(""))
			return null;
		// Only methods declared on this class are checked, then the superclass, until the class is
		// null; "number" matches "getNumber" and gives "number", and the "is" form drops two
		// letters instead of three.
		Method[] methods = (Method[]) clazz.getDeclaredMethods();
		String strOldKey = "get" + property;
		String strOldKeyByBoolean = "is" + property;
		for (Method method : methods) {
			if (method.getName().equalsIgnoreCase(strOldKey)) {
				String fieldName = method.getName().substring(3);
				return fieldName.substring(0, 1).toLowerCase()+fieldName.substring(1);
			}else if (method.getName().equalsIgnoreCase(strOldKeyByBoolean)) {
				String fieldName = method.getName().substring(2);
				return fieldName.substring(0, 1).toLowerCase()+fieldName.substring(1);
			}
		}
		return getRealByEntity(clazz.getSuperclass(),property);

	}

}
