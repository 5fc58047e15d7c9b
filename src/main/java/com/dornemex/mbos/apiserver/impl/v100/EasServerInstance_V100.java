/*
 * Server-side facade over the business object framework: it reads single objects, runs paged
 * queries, reads entity and query metadata, lists enums, manages attachments and chunked uploads,
 * and resolves "@@" variables. Each instance holds the caller's Context, and its methods pass it
 * into the framework calls they make. The three query entry points all build an EntityViewInfo
 * from an option map in getEntityView, then run it in evalQuery, which flattens each row into a
 * map and turns dotted column names into nested maps. Object reads go through removeMultiProperty,
 * which folds language-suffixed properties onto their base keys before returning.
 */
package com.dornemex.mbos.apiserver.impl.v100;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.internal.LinkedTreeMap;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.bos.IBOSObject;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.dao.ormapping.ObjectStringPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.ormapping.impl.ORMappingUtils;
import com.dornemex.bos.dao.query.BizEnumValueDTO;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.kscript.runtime.Interpreter;
import com.dornemex.bos.kscript.runtime.InterpreterException;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.MetaDataTypeList;
import com.dornemex.bos.metadata.data.SortType;
import com.dornemex.bos.metadata.entity.CardinalityType;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyCollection;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.metadata.entity.RelationshipInfo;
import com.dornemex.bos.metadata.entity.RelationshipType;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.JoinQueryInfo;
import com.dornemex.bos.metadata.query.QueryInfo;
import com.dornemex.bos.sql.ParserException;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.attachment.AttachmentFactory;
import com.dornemex.eas.base.attachment.AttachmentFtpFacadeFactory;
import com.dornemex.eas.base.attachment.AttachmentInfo;
import com.dornemex.eas.base.attachment.BoAttchAssoCollection;
import com.dornemex.eas.base.attachment.BoAttchAssoFactory;
import com.dornemex.eas.base.attachment.BoAttchAssoInfo;
import com.dornemex.eas.base.attachment.common.SimpleAttachmentInfo;
import com.dornemex.eas.base.attachment.ftp.AttachmentFtpInfo;
import com.dornemex.eas.base.attachment.ftp.AttachmentUploadClient;
import com.dornemex.eas.base.attachment.util.VariousAttachmentInfoMaker;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.ICoreBase;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.jdbc.rowset.impl.DynamicRowSet;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.metadata.Utils;
import com.dornemex.mbos.metadata.subsystem.SubSystemFetcher;
import com.dornemex.mbos.service.DefaultFilter;
import com.dornemex.mbos.service.FilterItem;
import com.dornemex.mbos.util.Base64;
import com.dornemex.mbos.variable.Variable;
import com.dornemex.mbos.variable.VariableFactory;
import com.dornemex.util.StringUtils;
import com.dornemex.util.Uuid;
import com.dornemex.util.enums.DynamicEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Apart from ctx, instances keep no state, so two instances built on the same Context behave
 * alike.
 */
public class EasServerInstance_V100 {
	

	private static Logger logger = Logger.getLogger(EasServerInstance_V100.class);

	/**
	 * Caller session used by nearly every method; it stays null until one of the static factories
	 * assigns it.
	 */
	protected Context ctx;

	protected EasServerInstance_V100() {

	}

	/**
	 * Returns a new instance on each call, so callers never share one.
	 */
	public static EasServerInstance_V100 getLocalInstance(Context ctx) {
		EasServerInstance_V100 instance = new EasServerInstance_V100();
		instance.ctx = ctx;
		return instance;
	}
	
	/**
	 * Does the same as getLocalInstance: a new instance bound to the given context.
	 */
	public static EasServerInstance_V100 getInstance(Context ctx) {
		EasServerInstance_V100 instance = new EasServerInstance_V100();
		instance.ctx = ctx;
		return instance;
	}	

	/**
	 * 获取子实体集合（分录，动态属性等等）
	 * 
	 * @param bostype
	 * @param propertyName
	 * @return
	 * @throws BOSException
	 */
	public Map getSubEntity(String bostype, String propertyName) throws BOSException {
		// The work is delegated to the metadata Utils; propertyName picks which child collection
		// of the entity named by bostype is loaded.
		return Utils.loadSubEntity(ctx, bostype, propertyName);
	}
	
	/**
	 * The map key is the type number as a decimal string, so type 10 is stored under "10". A null
	 * org adds no key at all, so a reader must treat a missing key as "no current unit of this
	 * type".
	 */
	private void putOrg(Map<String, Object> map, int type, OrgUnitInfo orgInfo) {
		if(orgInfo == null) return;
		Map<String, Object> org = new HashMap<String, Object>();
		org.put("id", orgInfo.getId().toString());
		org.put("name", orgInfo.getName());
		org.put("longNumber", orgInfo.getLongNumber());
		org.put("number", orgInfo.getNumber());
		map.put(Integer.valueOf(type).toString(), org);
	}
	
	/**
	 * The result carries session fields plus one org entry per unit type the context reports. The
	 * codes 0 to 6, 10, 16, 24 and 32 are the keys used here, each tied to the ContextUtil getter
	 * on the same line.
	 */
	public Map<String, Object> getEasContext() {
		Map<String, Object> easContext = new HashMap<String, Object>();
		easContext.put("ais", ctx.getAIS());
		easContext.put("userID", ctx.getCaller().toString());
		easContext.put("userName", ctx.getUserName());
		easContext.put("locale", ctx.getLocale().toString());
		easContext.put("dbType", ContextUtil.getDbType(ctx));
		putOrg(easContext, 0, ContextUtil.getCurrentAdminUnit(ctx));
		putOrg(easContext, 1, ContextUtil.getCurrentFIUnit(ctx));
		putOrg(easContext, 2, ContextUtil.getCurrentSaleUnit(ctx));
		putOrg(easContext, 3, ContextUtil.getCurrentPurchaseUnit(ctx));
		putOrg(easContext, 4, ContextUtil.getCurrentStorageUnit(ctx));
		putOrg(easContext, 5, ContextUtil.getCurrentCostUnit(ctx));
		putOrg(easContext, 6, ContextUtil.getCurrentProfitUnit(ctx));
		putOrg(easContext, 10, ContextUtil.getCurrentCtrlUnit(ctx));
		putOrg(easContext, 16, ContextUtil.getCurrentHRUnit(ctx));
		putOrg(easContext, 24, ContextUtil.getCurrentTransportUnit(ctx));
		putOrg(easContext, 32, ContextUtil.getCurrentQualityUnit(ctx));
		return easContext;
	}

	/**
	 * 获取服务器当前时间
	 */
	public String getWorkTime() {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// threads. The time is the server clock in its default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 获得单据详情
	 */
	public IObjectValue getValue(String pk, HashMap param) throws BOSException, EASBizException {
		// Logs where the class loader finds three classes, at error level. Any failure here is
		// only logged and does not stop the read.
		try {
			logger.error(this.getClass().getClassLoader().getResource("com/dornemex/bos/json/adapter/BosObjectTypeAdapter.class"));
			logger.error(this.getClass().getClassLoader().getResource("com/dornemex/bos/json/adapter/EnumTypeAdapter.class"));
			logger.error(this.getClass().getClassLoader().getResource("com/dornemex/bos/bsf/WFAPI.class"));
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// With a null or blank pk, no database read takes place. The result is a new, unsaved
		// value object for the entity named by param "bostype", so param must hold that key. No
		// selector or language folding is applied on this path.
		if (pk == null || pk.trim().equals("")) {
			String bostype = param.get("bostype").toString();
			EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
			IObjectValue instance = com.dornemex.bos.dao.ormapping.Utils.newObjectValueInstance(entityObjectInfo);
			return instance;
		}
		// The object type is decoded from the pk itself, so pk must be a BOS uuid string; the
		// caller does not pass the type.
		BOSObjectType bosType = BOSUuid.read(pk).getType();
		IBOSObject obj = BOSObjectFactory.createBOSObject(ctx, bosType);
		// The selector is a comma-separated list of property paths. For example,
		// "number,name,entries.*" adds three items. When it is absent, "*" is used instead.
		String selector = (String) param.get("selector");
		SelectorItemCollection sic = new SelectorItemCollection();
		if (selector != null) {
			String[] selectorArr = selector.split(",");			
			for (int i = 0; i < selectorArr.length; i++) {

				sic.add(selectorArr[i]);
			}
		} else {
			sic.add("*");
		}
		// The created object is cast to ICoreBase, so the type must support getValue with a
		// selector.
		IObjectValue value = ((ICoreBase) obj).getValue(new ObjectUuidPK(pk), sic);

		// Language-suffixed keys are folded and removed, recursively, before the value leaves this
		// method.
		removeMultiProperty(value);
		return value;
	}

	
	/**
	 * Walks the keys of a value object. Keys holding "_l1", "_l2" or "_l3" after the first
	 * character are collected and removed only after the enumeration ends. Nested IObjectValue
	 * values are processed recursively; collections such as entries are not, since only
	 * IObjectValue instances recurse. For example, with locale "l1" and "name_l1"="A", "name"
	 * becomes "A" and "name_l1" is dropped. With locale "l2", "name_l2" is simply dropped and
	 * "name" keeps its value.
	 */
	public void removeMultiProperty(IObjectValue value){
	    Enumeration<String> enumeration = value.keys();  
	    List<Object> multiLanProperty = new ArrayList<Object>();
	    while (enumeration.hasMoreElements()) {  
	        Object key =  enumeration.nextElement();
	        
	        // The locale string is compared case-insensitively with "l1" and "l3"; any other
	        // locale only drops the suffixed keys.
	        String l = ctx.getLocale().toString();
	        
	        // Every key and its value are written both to the logger and to standard output.
	        logger.error("l:"+l);
	        logger.error("key:"+key+";value:"+value.get(key.toString()));
	        
	        System.out.println("l:"+l);
	        System.out.println("key:"+key+";value:"+value.get(key.toString()));
	        
	        // indexOf(...) > 0 matches the suffix anywhere after position 0, not only at the end,
	        // and a key that starts with the suffix is not treated as language-specific.
	        if(key != null && (key.toString().indexOf("_l2")>0||key.toString().indexOf("_l3")>0||key.toString().indexOf("_l1")>0)){

	        	multiLanProperty.add(key);
	        	if("l1".equalsIgnoreCase(l) && key.toString().indexOf("_l1")>0){
	        		// replaceAll strips every "_l1" in the key, so "name_l1" becomes "name".
	        		String k = key.toString().replaceAll("_l1", "");
	        		// The cast requires language-specific properties to hold strings. An empty or
	        		// null text never overwrites the base key.
	        		String v = (String)value.get(key.toString());
	        		if(!StringUtils.isEmpty(v))	{
	        			value.put(k, v);
	        		}
	        	}else if("l3".equalsIgnoreCase(l) && key.toString().indexOf("_l3")>0){
	        		String k = key.toString().replaceAll("_l3", "");
	        		String v = (String)value.get(key.toString());
	        		if(!StringUtils.isEmpty(v))	{
	        			value.put(k, v);
	        		}
	        	}
	        }else if(key!=null){
	        	Object innerValue = value.get(key.toString());
	        	if(innerValue instanceof IObjectValue){
	        		removeMultiProperty((IObjectValue)innerValue);
	        	}
	        }
	    }
	    for(int i =0;i<multiLanProperty.size();i++){
	    	// Keys came from an Enumeration<String>, so the cast back to String holds.
	    	String key = (String)multiLanProperty.get(i);
	    	value.remove(key);
	    }
	}

	/**
	 * 动态脚本支持
	 * 
	 * @param script
	 * @param params
	 * @return
	 * @throws BOSException
	 */
	public Object excuteScript(String script, @SuppressWarnings("rawtypes") Map params) throws BOSException {
		// Evaluates a script with the given parameters. Two exception types are turned into a
		// result map instead of being thrown: "state" is "success" with "data", or "fail" with
		// "msg".
		Interpreter interpreter = new Interpreter();
		interpreter.setSupportDebug(false);
		interpreter.setProperyExprOwnerNullIgore(true);
		interpreter.setForBot(true);
		// The caller's params map is modified in place, so it must be non-null and mutable. The
		// context is exposed to the script under "__bosContext".
		params.put("__bosContext", ctx);
		Map result = new HashMap();
		try {
			result.put("data", interpreter.eval(script, params));
			result.put("state", "success");
		} catch (InterpreterException e) {
			// The message is the info id, two spaces and a colon, then the failing line's code.
			// When the interpreter wrapped an InvocationTargetException, the called method's own
			// message is appended. For example, "E1", "x.run()" and a cause message "bad" give "E1
			// : x.run()bad".
			String errorMsg = e.getInfoId() + "  : " + e.getErrorLineCode();
			if (e.getCause() != null && e.getCause() instanceof InvocationTargetException) {
				InvocationTargetException targetExp = (InvocationTargetException) e.getCause();
				if (targetExp.getCause() != null && targetExp.getCause().getMessage() != null) {
					errorMsg += targetExp.getCause().getMessage();
				}
			}
			result.put("state", "fail");
			result.put("msg", errorMsg);
			// Returns the same map the final return would give.
			return result;
		} catch (BOSException e) {
			result.put("state", "fail");
			result.put("msg", e.getMessage());
		}
		return result;
	}

	/**
	 * A null input gives null. Otherwise the value is converted to JSON with the shared Gson
	 * instance, and for a String input the converter's output is then wrapped in double quotes
	 * followed by one space.
	 */
	private String convertResult(Object result) throws BOSException {
		if (result == null) {
			return null;
		}
		String retStr = JSONUtils.convertObjectToJson(ctx, result, JSONExt.getGson());
		if (result instanceof String) {
			retStr = '"' + retStr.toString() + "\" ";
		}
		return retStr;
	}

	/**
	 * Copies every entry of newMap into origMap. Where both maps hold a HashMap under the same
	 * key, the two are merged recursively instead of replaced. For example, orig {a:{b:1}} and new
	 * {a:{c:2}} give {a:{b:1,c:2}}. Only HashMap instances merge; any other pair is overwritten.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void mergeDeepMap(Map origMap, Map newMap) {
		Iterator iterator = newMap.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			if (origMap.containsKey(key) && newMap.get(key) instanceof HashMap && origMap.get(key) instanceof HashMap) {
				mergeDeepMap((HashMap) origMap.get(key), (HashMap) newMap.get(key));
			} else {
				origMap.put(key, newMap.get(key));
			}

		}
	}

	/**
	 * 解析defaultFilter，将json字符串解析为DefaultFilter
	 * 
	 * @param json
	 * @return
	 * @throws BOSException
	 */
	public DefaultFilter parseFilter(String json) throws BOSException {

		// The JSON must hold a filter-items array, and each item must be a Gson LinkedTreeMap
		// carrying all four attributes. A missing attribute makes toString throw, and a missing
		// array fails on size(). A missing mask string becomes "".
		JSONObject jo = (JSONObject) JSONUtils.convertJsonToObject(ctx, json, JSONObject.class);
		String maskstring = getValueFromJO(jo, DefaultFilter.ATTR_MASKSTRING);
		@SuppressWarnings("rawtypes")
		ArrayList filterArray = (ArrayList) jo.get(DefaultFilter.ATTR_FILTERITEMS);
		DefaultFilter df = new DefaultFilter();
		for (int i = 0; i < filterArray.size(); i++) {
			@SuppressWarnings("rawtypes")
			LinkedTreeMap filterjo = (LinkedTreeMap) filterArray.get(i);
			FilterItem fi = new FilterItem();
			fi.setPropertyName(filterjo.get(FilterItem.ATTR_PROPERTYNAME).toString());
			fi.setCompareValue(filterjo.get(FilterItem.ATTR_COMPAREVALUE).toString());
			fi.setDatatype(filterjo.get(FilterItem.ATTR_DATATYPE).toString());
			fi.setComparetype(filterjo.get(FilterItem.ATTR_COMPARETYPE).toString());
			df.addFilterItem(fi);
		}
		df.setMaskstring(maskstring);
		return df;
	}

	/**
	 * Both a null object and a missing or null key yield "", never null.
	 */
	protected String getValueFromJO(JSONObject jo, String key) {
		if (jo == null)
			return "";
		Object o = jo.get(key);
		return o == null ? "" : o.toString();
	}

	/**
	 * Builds the view from option, derives a join query for the entity type from that view, and
	 * then runs the query by its full name, like executeQuery.
	 */
	public Map executeQueryByEntity(String bosType, Uuid uuid, int start, int length, String[] fields, Map option)
			throws EASBizException, BOSException, ParserException, SQLException {

		EntityViewInfo mainQuery = getEntityView(option);
		JoinQueryInfo query = ORMappingUtils.getQueryByEntityView(BOSObjectType.create(bosType), mainQuery, ctx);

		IMetaDataPK queryPk = new MetaDataPK(query.getFullName());

		@SuppressWarnings("rawtypes")
		Map returnMap = evalQuery(uuid, start, length, queryPk, mainQuery);
		return returnMap;
	}

	/**
	 * A "_DEFAULTFILTER_" entry in the script result replaces option's "defaultfilter"; option is
	 * modified in place. start and length are truncated to int, so 20.9 becomes 20.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map executeQueryWithScript(String queryPK, Uuid uuid, double start, double length, String[] fields, Map option,
			Map scriptResultParam) throws BOSException, SQLException, ParserException, EASBizException {

		if (scriptResultParam != null && scriptResultParam.containsKey("_DEFAULTFILTER_")) {
			option.put("defaultfilter", scriptResultParam.get("_DEFAULTFILTER_"));
		}
		IMetaDataPK queryPk = new MetaDataPK(queryPK);
		EntityViewInfo mainQuery = getEntityView(option);
		Map returnMap = evalQuery(uuid, (int) start, (int) length, queryPk, mainQuery);
		return returnMap;
	}

	/**
	 * Runs a named query with the filters, sorters and selector described by option.
	 */
	public Map executeQuery(String queryPK, Uuid uuid, int start, int length, String[] fields, Map option)
			throws BOSException, SQLException, ParserException, EASBizException {

		IMetaDataPK queryPk = new MetaDataPK(queryPK);
		EntityViewInfo mainQuery = getEntityView(option);
		Map returnMap = evalQuery(uuid, start, length, queryPk, mainQuery);
		return returnMap;
	}

	/**
	 * Runs the query and returns a map with "list" (one map per row), "size", and, when available,
	 * "uuid" and "bostype". Booleans and enum values in cells are converted by parseValue.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map evalQuery(Uuid uuid, int start, int length, IMetaDataPK queryPk, EntityViewInfo mainQuery) throws BOSException,
			SQLException {
		IQueryExecutor queryExecutor = QueryExecutorFactory.getLocalInstance(ctx, queryPk);
		queryExecutor.setObjectView(mainQuery);
		// The executor's isIgnoreOrder flag is true exactly when the view carries at least one
		// sorter item.
		if (mainQuery != null && mainQuery.getSorter() != null && mainQuery.getSorter().size() > 0) {
			queryExecutor.option().isIgnoreOrder = true;
		} else {
			queryExecutor.option().isIgnoreOrder = false;
		}
		queryExecutor.option().isAutoTranslateBoolean = true;
		queryExecutor.option().isAutoTranslateEnum = true;
		queryExecutor.option().isIgnoreRowCount = false;
		queryExecutor.option().isAutoIgnoreZero = true;
		// The other options are fixed on every call, including a topCount of 10000.
		queryExecutor.option().topCount = 10000;

		// The query metadata is loaded only to decide below between the unpaged and the paged
		// path.
		QueryInfo queryInfo = (QueryInfo) MetaDataLoaderFactory.getMetaDataLoader(ctx).get(MetaDataTypeList.JOINQUERY, MetaDataPK.create(queryPk));
		Map returnMap = new HashMap();
		ArrayList resultList = new ArrayList();
		DynamicRowSet ds;
		
		// Without a QueryPK, the query runs unpaged. uuid, start and length are not used, "size"
		// is the count of rows returned, and the result has no "uuid".
		if(queryInfo.getQueryPK() == null) {
			logger.error("query元数据没有设置QueryPK  只能走实模式查询！");
			ds = (DynamicRowSet) queryExecutor.executeQuery();
			returnMap.put("size", ds.size());
		}else {
			
			// When the first key property's text contains "entr", entries are kept, overriding the
			// removal getEntityView set by default.
			if(queryInfo.getQueryPK().getKeyPropertys()!=null&&queryInfo.getQueryPK().getKeyPropertys().size()>0&&queryInfo.getQueryPK().getKeyPropertys().get(0).toString().indexOf("entr")>=0)
			mainQuery.setRemoveEntry(false);
			 
			// Paged path: the executor returns "rowSet", "rowCount" and "uuid". The uuid is handed
			// back to the caller as a string, and "size" is the executor's row count, not the page
			// length.
			Map execMap = queryExecutor.doAllQueryTask(uuid, start, length, null, true, "id");
			ds = (DynamicRowSet) execMap.get("rowSet");
			returnMap.put("size", execMap.get("rowCount"));
			returnMap.put("uuid", execMap.get("uuid").toString());
			
		}
		
		ResultSetMetaData rd = ds.getMetaData();
		@SuppressWarnings("rawtypes")
		ArrayList l = (ArrayList) ds.toCollection();
		
		for (int j = 0; j < l.size(); j++) {
			Map rowset = new HashMap();
			Collection v = (Collection) l.get(j);
			// Metadata columns are 1-based while the row list is 0-based, hence the i - 1 index.
			for (int i = 1; i <= rd.getColumnCount(); i++) {
				String cname = rd.getColumnName(i);

				Object value = null;
				if (v instanceof Vector<?>) {
					value = ((Vector<Object>) v).get(i - 1);
				} else if (v instanceof ArrayList<?>) {
					value = ((ArrayList<Object>) v).get(i - 1);
				}
				// Dotted names are nested from the innermost segment outward. "org.name"="X"
				// becomes {org:{name:"X"}} and is merged into the row, so "org.number" later joins
				// the same inner map. A leading dot (indexOf == 0) is not split.
				if (cname.indexOf(".") > 0) {
					// 将 a.b.c 形式的列名拆成嵌套的map
					String ks[] = cname.split("[.]");
					for (int k = ks.length - 1; k >= 0; k--) {
						Map m = new HashMap();
						String _key = ks[k];
						m.put(_key, parseValue(value));
						value = m;
					}
					mergeDeepMap(rowset, (Map) value);
				} else {
					rowset.put(cname, parseValue(value));
				}
			}
			resultList.add(rowset);
		}
		// The bostype is read from the first row's id alone and reported for the whole list. An
		// empty list or a missing "id" column leaves the key out.
		if(resultList.size()>0 && ((HashMap)resultList.get(0)).containsKey("id")){
			BOSObjectType bosType = BOSUuid.getBOSObjectType(((HashMap)resultList.get(0)).get("id").toString(), true);
			returnMap.put("bostype", bosType.toString());
		}
		returnMap.put("list", resultList);
		return returnMap;
	}

	/**
	 * Combines three optional filter sources with AND: "defaultfilter" JSON, a "dynamicFilter"
	 * string, and a comma-separated "queryfilter" that also needs "maskString". It also builds the
	 * sorter from "defaultsorter" and the selector from "selector". Entries are removed unless the
	 * "includeEntry" key is present; its value is never read, so even false keeps them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private EntityViewInfo getEntityView(Map option) throws BOSException, EASBizException, ParserException {
		FilterInfo filterInfo = new FilterInfo();
		if (option.containsKey("defaultfilter")) {
			DefaultFilter df = parseFilter(option.get("defaultfilter").toString());
			filterInfo.mergeFilter(df.getFilterInfo(ctx), "and");
		}
		if (option.containsKey("dynamicFilter") && !StringUtils.isEmpty(option.get("dynamicFilter").toString())) {
			FilterInfo dynamicFilter = new FilterInfo(option.get("dynamicFilter").toString());
			filterInfo.mergeFilter(dynamicFilter, "and");
		}

		if (option.containsKey("queryfilter")) {
			FilterInfo quickFilterInfo = new FilterInfo();
			// Each comma-separated piece becomes one FilterItemInfo, so a single item string
			// cannot contain a comma itself.
			String queryfilter = (String) (option.get("queryfilter")).toString();
			String[] str = queryfilter.split(",");
			for (int i = 0; i < str.length; i++) {
				quickFilterInfo.getFilterItems().add(new FilterItemInfo(str[i]));
			}
			// When queryfilter is given, maskString must be present too, or toString throws on
			// null.
			String maskString = (option.get("maskString")).toString();
			quickFilterInfo.setMaskString(maskString);
			filterInfo.mergeFilter(quickFilterInfo, "and");
		}

		SorterItemCollection soc = new SorterItemCollection();
		if (option.containsKey("defaultsorter")) {
			JSONObject jo = (JSONObject) JSONUtils.convertJsonToObject(ctx, (option.get("defaultsorter")).toString(), JSONObject.class);
			@SuppressWarnings("rawtypes")
			ArrayList sortArray = (ArrayList) jo.get("sortitems");
			for (int i = 0; i < sortArray.size(); i++) {
				@SuppressWarnings("rawtypes")
				LinkedTreeMap sortMap = (LinkedTreeMap) sortArray.get(i);
				SorterItemInfo si = new SorterItemInfo();
				si.setPropertyName(sortMap.get("propertyname").toString());
				// The sort type is upper-cased before lookup, so "asc" and "ASC" resolve alike.
				si.setSortType(SortType.getEnum(sortMap.get("sorttype").toString().toUpperCase()));
				soc.add(si);
			}
		}
		String selector = (String) option.get("selector");
		SelectorItemCollection sic = new SelectorItemCollection();
		// A missing selector leaves the selector collection empty.
		if (selector != null) {
			String[] selectorArr = selector.split(",");
			for (int i = 0; i < selectorArr.length; i++)
				sic.add(selectorArr[i]);
		}
		EntityViewInfo mainQuery = new EntityViewInfo();
		mainQuery.setSorter(soc);
		mainQuery.setSelector(sic);
		// The filter is attached only when at least one item resulted; otherwise the view has no
		// filter.
		if ((filterInfo.getFilterItems() != null) && (filterInfo.getFilterItems().size() > 0))
			mainQuery.setFilter(filterInfo);
		if (!option.containsKey("includeEntry")) {
			mainQuery.setRemoveEntry(true);
		}
		return mainQuery;
	}

	private SorterItemCollection parseSorter(String string) {
		return null;
	}

	/**
	 * Enum DTOs become their alias, and Booleans become the words 是 or 否. Every other value passes
	 * through unchanged, maps included.
	 */
	private Object parseValue(Object value) {
		if (value instanceof BizEnumValueDTO) {
			return ((BizEnumValueDTO) value).getAlias();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "是" : "否";
		}
		return value;
	}

	/**
	 * Calls the static no-argument getEnumList of the named class through reflection. Any failure,
	 * such as a missing class or method, falls back to the dynamic enum list stored under the same
	 * name.
	 */
	public Object getEnumList(String enumClass) {
		logger.error("---begin getEnumList" + enumClass);
		try {
			Class<?> enumc = Class.forName(enumClass);
			Method m = enumc.getMethod("getEnumList");
			return m.invoke(null);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			List<?> list = DynamicEnum.getEnumList(enumClass);
			logger.error(list.size());
			return list;
		}
	}
	
	/**
	 * getMethod looks for a parameter of exactly the value's runtime class. An Integer value needs
	 * getEnum(Integer), not getEnum(int), or the fallback runs. A null value throws inside the try
	 * and also reaches DynamicEnum.
	 */
	public Object getEnum(String enumClass,Object value) {
		logger.error("---begin getEnumList" + enumClass + " value: "+ value);
		try {
			Class<?> enumc = Class.forName(enumClass);
			Method m = enumc.getMethod("getEnum",value.getClass());
			return m.invoke(null,value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return DynamicEnum.getEnum(enumClass,value);
		}
	}

	/**
	 * Only Boolean options are read, through Boolean.parseBoolean, so "TRUE" gives true and "yes"
	 * gives false. Any other class, or a missing key, returns defaultValue.
	 */
	private Object getOption(Map option, String key, @SuppressWarnings("rawtypes") Class c, Object defaultValue) {
		if (option.containsKey(key) && c.equals(Boolean.class)) {
			return Boolean.parseBoolean(option.get(key).toString());
		}
		return defaultValue;
	}

	public Map getSubsystemByName(String viewName) {
		// Both the lookup and the shape of the returned map come from SubSystemFetcher.
		return SubSystemFetcher.getSubSystemByName(ctx, viewName);
	}

	public Map getEntity(String bostype) {
		return Utils.loadEntity(ctx, bostype);
	}

	public Map getQuery(String pk) {
		return Utils.loadQuery(ctx, pk);
	}

	/**
	 * Returns the fid of one row from the entity's table, using the table name from metadata. It
	 * returns null when the table is empty or the query throws an SQLException, which is only
	 * printed.
	 */
	public String getID4Preview(String bostype) throws BOSException {
		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		String tableName = entityObjectInfo.getTable().getName();

		String sql = "select top 1 fid FID from " + tableName;

		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql);
			if (rs.next()) {
				return rs.getString("FID");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps property name to alias for each link property that counts as an entry. Its relationship
	 * must be a composition or carry the "isEntries" extended property with value "true", and the
	 * far side must be unbounded. createInitModel and replaceVaribleFromHideValue use this map to
	 * tell entries from plain nested objects.
	 */
	public Map getEntityEntries(String bostype) {

		EntityObjectInfo entityObjectInfo = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(BOSObjectType.create(bostype));
		Map entryMap = new HashMap();
		PropertyCollection props = entityObjectInfo.getInheritedNoDuplicatedProperties();
		Iterator propsIter = props.iterator();
		while (propsIter.hasNext()) {
			PropertyInfo propInfo = (PropertyInfo) propsIter.next();
			if ((propInfo instanceof LinkPropertyInfo)) {
				RelationshipInfo relation = ((LinkPropertyInfo) propInfo).getRelationship();
				if ((relation.getType() != com.dornemex.bos.metadata.entity.RelationshipType.COMPOSITION)
						&& (!Boolean.TRUE.toString().equalsIgnoreCase((String) propInfo.getExtendedProperty("isEntries")))) {
					continue;
				}
				EntityObjectInfo relateEntity = null;
				// Entities are compared by full name. When this entity is the client, the supplier
				// cardinality must be unbounded; when it is the supplier, the client cardinality
				// must be.
				if ((relation.getClientObject().getFullName().equals(entityObjectInfo.getFullName()))
						&& ((relation.getSupplierCardinality() == CardinalityType.ONE_TO_UNBOUNDED) || (relation
								.getSupplierCardinality() == CardinalityType.ZERO_TO_UNBOUNDED))) {
					relateEntity = relation.getSupplierObject();
				} else if ((relation.getSupplierObject().getFullName().equals(entityObjectInfo.getFullName()))
						&& ((relation.getClientCardinality() == CardinalityType.ONE_TO_UNBOUNDED) || (relation.getClientCardinality() == CardinalityType.ZERO_TO_UNBOUNDED))) {
					relateEntity = relation.getClientObject();
				}
				if (relateEntity != null) {
					entryMap.put(propInfo.getName(), propInfo.getAlias());
				}
			}
		}
		return entryMap;
	}
	
	/**
	 * Each registered variable becomes a two-element array of name and alias, in the order
	 * VariableFactory.getAll yields them.
	 */
	public List<String[]> getAllVariableNameAndAlias() {
		List<String[]> result = new ArrayList<String[]>();
		for(Variable var : VariableFactory.getAll()){
			result.add(new String[]{var.getName(), var.getAlias()});
		}
		return result;
	}


	/**
	 * 根据表单的字段查询动态枚举
	 * 
	 * @param prop2dwpenum
	 *            字段名和动态枚举id 的映射
	 * 
	 * @return 返回一个Map 其中key 为字段名 值 为list 其中包含一个map 其中alias属性为别名 其他属性一一相符
	 * @throws BOSException
	 * @throws SQLException
	 */

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getDWPEnumFieldMap(Map prop2dwpenum) throws BOSException, SQLException {

		// Each field maps to the list from getDWPEnum for its enum id. The cast requires that
		// result to be a List, including any list returned by a class's reflective getEnumList.
		Iterator iterator = prop2dwpenum.keySet().iterator();
		StringBuffer dwpEnumFidList = new StringBuffer();
		Map returnMap = new HashMap();

		while (iterator.hasNext()) {
			String field = iterator.next().toString();

			String enumid = prop2dwpenum.get(field).toString();

			List list = (List) getDWPEnum(enumid);
			returnMap.put(field, list);
		}

		return returnMap;
	}

	/**
	 * Reads the enum header row by fid. When the header names a class, the result comes from
	 * getEnumList. Otherwise each item becomes {alias, value, isenum:true}. Only the first header
	 * row is used, and no row gives an empty list.
	 */
	public Object getDWPEnum(String fid) throws BOSException, SQLException {

		String sql = "select * from t_bas_formenum where fid =?";

		IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[] { fid });
		List enumlist = new ArrayList();
		while (rowset.next()) {
			String fenumclassname = rowset.getString("fenumclassname");
			if (fenumclassname != null && fenumclassname.length() > 0) {
				return getEnumList(fenumclassname);
			}
			// Items are selected by the same fid passed in, matched against their fenumid column.
			sql = "select fvalue value,fdisplay_l2 alias from t_bas_formenumitem where fenumid =?";
			IRowSet rowset2 = DbUtil.executeQuery(ctx, sql, new Object[] { fid });

			while (rowset2.next()) {
				Map enumMap = new HashMap();
				enumMap.put("alias", rowset2.getString("alias"));
				enumMap.put("value", rowset2.getInt("value"));
				// 标识是动态枚举
				enumMap.put("isenum", true);
				enumlist.add(enumMap);
			}

			break;
		}
		return enumlist;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDWPEnumByName(String name) throws BOSException, SQLException {

		String sql = "select fid,fkeyName,fname_l2 from t_bas_formenum where fname_l2 like ?";

		IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[] { URLDecoder.decode(name) + "%" });
		List enumlist = new ArrayList();
		while (rowset.next()) {

			Map enumMap = new HashMap();
			enumMap.put("id", rowset.getString("fid"));
			enumMap.put("number", rowset.getString("fkeyName"));
			enumMap.put("name", rowset.getString("fname_l2"));
			enumlist.add(enumMap);

		}
		return enumlist;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDWPForms(String bostype) throws BOSException, SQLException {
		List l = new ArrayList();
		// 如果 存在多个formid 则全部都要显示出来
		String sql = "select a.fid formid, b.fname_l2  sysname,a.fname_l2 name,a.fbostype fbostype from t_bas_form a ,t_bas_formsubsystem b,t_bas_formentity c where "
				+ "a.fid=c.fformid AND a.fsubsysid = b.fsubsysid and c.fbostype = ? and (fisHide <>1 or fisHide is null) "
				+ "and (ftablename like 'CT_WFB%' OR ftablename like 'CT_ODM') and a.fbostype = ?";
				
		IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[] { bostype, bostype });
		while (rowset.next()) {
			String formid = rowset.getString("formid");
			String sysname = rowset.getString("sysname");
			String name = rowset.getString("name");
			String fbostype = rowset.getString("fbostype");
			Map item = new HashMap();
			item.put("formid", formid);
			item.put("sysname", sysname);
			item.put("name", name);
			item.put("bostype", fbostype);
			l.add(item);

		}
		return l;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap getDWPInfo(String bostype, String formid) throws BOSException, SQLException {
		HashMap reValue = new HashMap();
		String sql = "select fkey,fEntryName from t_bas_formentity where  fformid =? ";
		IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[] { formid });
		if (rowset.size() == 0) {
			return reValue;
		}
		String billentity = "FBillHead";

		HashMap entryEntity = new HashMap();
		StringBuffer sb = new StringBuffer();
		List keyParams = new ArrayList();
		while (rowset.next()) {
			String key = rowset.getString("fkey");
			String entryName = rowset.getString("fEntryName");
			if (entryName == null) {
				billentity = key;
			} else {
				entryEntity.put(key, entryName);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			// One "?" is added per entity key, so three keys produce "?,?,?" for the IN list.
			sb.append("?");
			keyParams.add(key);

		}
		// formid is appended after the keys because the last placeholder in the second query is
		// fformid.
		keyParams.add(formid);
		sql = "select fpropertyname,fentitykey, fenumtype  from t_bas_formfield where fentitykey in (" + sb.toString() + ") and fformid =?"
				+ "  and fenumtype is not null and  fenumtype !=0 ";
		rowset = DbUtil.executeQuery(ctx, sql, keyParams.toArray());
		ArrayList enumpropertyList = new ArrayList();
		while (rowset.next()) {
			String key = rowset.getString("fentitykey");
			String fpropertyname = rowset.getString("fpropertyname");
			String fenumtype = rowset.getString("fenumtype");

			if (entryEntity.containsKey(key) && !StringUtils.isEmpty(entryEntity.get(key).toString())) {
				fpropertyname = entryEntity.get(key) + "." + fpropertyname;
			}
			HashMap m = new HashMap();
			m.put(fpropertyname, fenumtype);
			enumpropertyList.add(m);
		}
		

		reValue.put("enumpropertyList", enumpropertyList);

		return reValue;
	}

	/**
	 * 添加附件
	 * 
	 * @param boid
	 * @param contentstr
	 * @param extName
	 * @param filename
	 * @return
	 * @throws EASBizException
	 * @throws BOSException
	 * @throws IOException
	 */
	public String addAttachment(String boid, String contentstr, String extName, String filename) throws EASBizException, BOSException, IOException {
		// boid, filename and the Base64 content arrive URL-encoded and are decoded here. A name
		// ending in "WFWKITEM" that holds exactly one ";" is split into name and beizhu, so
		// "report;WFWKITEM" gives name "report" and beizhu "WFWKITEM".
		SimpleAttachmentInfo sai = new SimpleAttachmentInfo();
		boid = URLDecoder.decode(boid);
		filename = URLDecoder.decode(filename);
		String beizhu = "from mbos";
		//流程附件
		if(filename.endsWith("WFWKITEM")){
			String[] filenames = filename.split(";");
			if(filenames.length==2){
				beizhu = filenames[1];
				filename = filenames[0];
			}
		}
		byte[] content = Base64.decode(URLDecoder.decode(contentstr));
		for (int i = 0; i < content.length; i++) {
			if (content[i] < 0) {
				content[i] += 256;
			}
		}

		sai.setContent(content);

		sai.setExtName(extName);

		sai.setBeizhu(beizhu);

		sai.setMainName(filename);

		AttachmentInfo attachmentInfo = VariousAttachmentInfoMaker.makeAppAttachmentInfo(ctx, AttachmentFactory.getLocalInstance(ctx), boid, sai);
		String attchID = "";
		byte[] fileInfo = attachmentInfo.getFile();
		// The limit is 5242880 bytes (5 × 1024 × 1024). Larger files are saved first without their
		// bytes to obtain an id, and the bytes are then sent through the upload client. Any upload
		// failure deletes that record and rethrows, with non-framework exceptions wrapped in
		// BOSException. Smaller files are saved with their bytes in one addnew.
		if (fileInfo != null && fileInfo.length > 5242880) {// 5M

			attachmentInfo.setFile(null);
			attchID = AttachmentFactory.getLocalInstance(ctx).addnew(attachmentInfo).toString();
			try {
				AttachmentFtpFacadeFactory.getLocalInstance(ctx);
				AttachmentUploadClient fileUpload = new AttachmentUploadClient(AttachmentFtpFacadeFactory.getLocalInstance(ctx));
				fileUpload.uploadFile(attchID, fileInfo);
			} catch (BOSException e) {
				AttachmentFactory.getLocalInstance(ctx).delete(new ObjectStringPK(attchID));
				logger.info("upload file fail:", e);

				throw e;
			} catch (EASBizException e) {
				AttachmentFactory.getLocalInstance(ctx).delete(new ObjectStringPK(attchID));
				logger.info("upload file fail:", e);
				throw e;
			} catch (Exception e) {
				AttachmentFactory.getLocalInstance(ctx).delete(new ObjectStringPK(attchID));
				logger.info("upload file fail:", e);
				throw new BOSException(e.getMessage());
			}
		} else {
			logger.info(" begin one part file upload");
			attchID = AttachmentFactory.getLocalInstance(ctx).addnew(attachmentInfo).toString();
		}
		return attchID;
	}

	/**
	 * 解除附件
	 * 
	 * @param boid
	 * @param attachid
	 * @throws EASBizException
	 * @throws BOSException
	 */
	public void deleteAttachment(String boid, String attachid) throws EASBizException, BOSException {
		// Builds an association holding only the business object id and the attachment id, and
		// asks the association facade to delete by that pair.
		BoAttchAssoInfo binfo = new BoAttchAssoInfo();
		binfo.setBoID(boid);
		AttachmentInfo attachmentInfo = new AttachmentInfo();
		attachmentInfo.setId(BOSUuid.read(attachid));
		binfo.setAttachment(attachmentInfo);
		BoAttchAssoCollection bc = new BoAttchAssoCollection();
		bc.add(binfo);
		BoAttchAssoFactory.getLocalInstance(ctx).deleteByBoList(bc);
	}

	/**
	 * 展示附件列表
	 * 
	 * @param id
	 * @return 附件集合
	 * @throws EASBizException
	 * @throws BOSException
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List listAllAttachment(String id) throws EASBizException, BOSException, UnsupportedEncodingException, SQLException {
		// Lists the attachments linked to the object, ordered by creation time ascending. Each row
		// becomes a map keyed by lower-cased column names, plus "bostype" decoded from id.
		String sql = " select   A.fname_l2,A.fid,A.fsize,A.ftype,fsimplename,a.FBEIZHU ,a.FCREATORID  from T_BAS_Attachment A, T_BAS_BoAttchasso B  where A.fid=B.fattachmentid and B.fboid=?  order by a.FCREATETIME  asc";
		Object[] params = new Object[1];
		params[0] = id;

		IRowSet countRowSet = DbUtil.executeQuery(ctx, sql, params);
		ArrayList list = new ArrayList();
		String bosType = BOSUuid.getBOSObjectType(id, true).toString();

		if (countRowSet.size() > 0) {
			while (countRowSet.next()) {
				ResultSetMetaData meta = countRowSet.getMetaData();
				int count = meta.getColumnCount();
				HashMap map = new HashMap();
				for (int m = 1; m <= count; m++) {
					map.put(meta.getColumnName(m).toLowerCase(), countRowSet.getObject(m));
				}
				map.put("bostype", bosType);
				list.add(map);
			}
		}
		return list;

	}

	/**
	 * 通用的客户端文件上传
	 * 
	 * @param path
	 * @param lockFilePath
	 * @param input
	 * @return
	 * @throws BOSException
	 * @throws EASBizException
	 */
	public String uploadFile4Client(String path, String lockFilePath, InputStream input) throws BOSException, EASBizException {

		// Streams input to the server in chunks of MAX_OF_UPLOAD_LENGTH bytes. The temp name the
		// server returns for the first chunk, when path is blank, is reused for later chunks and
		// returned at the end. A null input returns null before any work.
		String tempFileName = path;
		try {
			logger.info("......... begin deal upload file, max file size :" + AttachmentFtpInfo.MAX_OF_UPLOAD_LENGTH);
			if (input == null)
				return null;
			int length;
			AttachmentFtpInfo ftpInfo = null;
			boolean isInit = false;
			if (StringUtils.isEmpty(lockFilePath)) {
				// With no lock path given, a fixed file under the directory named by the home
				// system property is used.
				lockFilePath = System.getProperty("EAS_HOME") + "/server/deploy/eas.ear/mbos_eas.war/" + File.separator + "canuploadfile.loc";
			}
			File fw = null;
			do {
				// 锁文件存在时中止上传
				fw = new File(lockFilePath);
				// Before each chunk, an existing lock file is deleted and the upload stops with a
				// BOSException, so creating that file cancels a running upload.
				if (fw.exists()) {
					fw.delete();
					throw new BOSException("stop upload");
				}
				if (!isInit) {
					AttachmentFtpInfo.init();
					isInit = true;
				}
				byte[] bf = new byte[AttachmentFtpInfo.MAX_OF_UPLOAD_LENGTH];
				length = 0;
				int n;
				// Fills the buffer until it is full or read returns 0 or -1. With a 1000-byte
				// limit, a 2500-byte stream gives chunks of 1000, 1000 and 500. A 2000-byte stream
				// gives two chunks, and the third read returns the name without uploading.
				while (length < bf.length && (n = input.read(bf, length, bf.length - length)) > 0) {
					length += n;
				}
				// The last partial chunk is trimmed so that only the bytes actually read are sent.
				if (length > 0 && length < bf.length) {
					bf = Arrays.copyOf(bf, length);
				}
				logger.info("....... begin upload file ,size is:" + length + " fileName is:" + StringUtils.cnulls(tempFileName));
				// An empty read uploads nothing and returns the current name, which is still null
				// if path was null and nothing was sent.
				if (length == 0) {
					return tempFileName;
				}
				// The first call passes the blank name; the server's reply supplies the name used
				// for every later chunk.
				ftpInfo = AttachmentFtpFacadeFactory.getLocalInstance(ctx).uploadFile(tempFileName, bf);
				if (ftpInfo != null && (tempFileName == null || tempFileName.trim().length() == 0)) {
					tempFileName = ftpInfo.getTempFileName();
				}
			} while (length >= AttachmentFtpInfo.MAX_OF_UPLOAD_LENGTH);
			return tempFileName;
		} catch (IOException e) {
			logger.info(e);
			throw new BOSException(e.getMessage());
		}
	}

	public Map createInitModel(String bostype, HashMap initMap) throws EASBizException, BOSException {
		HashMap newMap = new HashMap();
		Iterator iterator = initMap.keySet().iterator();

		@SuppressWarnings("rawtypes")
		// 实体的分录
		Map entrymap = getEntityEntries(bostype);

		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			
			Object value = initMap.get(key);

			if (key.split("[.]").length > 1) {

				String[] keys = key.split("[.]");

				value = parseModelValue(value);

				if (entrymap.containsKey(keys[0])) { // 是否为分录 是分录则通使用map封装
					if (newMap.containsKey(keys[0])) {
						@SuppressWarnings("unchecked")
						List a = (List) newMap.get(keys[0]);
						@SuppressWarnings("unchecked")
						Map m = (Map) a.get(0);
						m.put(keys[1], value);
					} else {
						@SuppressWarnings("unchecked")
						List a = new ArrayList();
						@SuppressWarnings("unchecked")
						Map m = new HashMap();
						m.put(keys[1], value);
						a.add(m);
						newMap.put(keys[0], a);
					}
				} else { // 非分录 则直接在主实体中封装
					@SuppressWarnings("unchecked")
					Map m = newMap.get(keys[0]) instanceof Map ? (Map) newMap.get(keys[0]) : new HashMap();
					m.put(keys[1], value);
					newMap.put(keys[0], m);
				}
			} else {

				value = parseModelValue(value);
				newMap.put(key, value);
			}

		}
		return newMap;
	}

	/**
	 * A value whose string form starts with "@@" is replaced by the variable's result. Another
	 * String is tried as JSON into a HashMap, and any failure leaves it unchanged. All other
	 * values pass through.
	 */
	private Object parseModelValue(Object value) throws EASBizException, BOSException {
		if (value != null && value.toString().indexOf("@@") == 0) {
			value = Variable.execute(ctx, value.toString());
		} else if (value instanceof String) {

			try {
				value = JSONUtils.convertJsonToObject(ctx, value.toString(), HashMap.class);
			} catch (Exception e) {

			}
		}
		return value;
	}
	
	/**
	 * The JSON text must have an object at the top level for the cast to hold. The object is
	 * changed in place and returned.
	 */
	public JSONObject replaceVaribleFromHideValue(String bostype,String hidevalue) throws EASBizException, BOSException {
		
		JSONObject jo = (JSONObject)JSON.parse(hidevalue);
		
		@SuppressWarnings("rawtypes")
		Map entrymap = getEntityEntries(bostype);
		
		innerReplaceHide(jo,entrymap);
		
		
		return jo;
	}

	/**
	 * Walks the object recursively. An entry key holding a single object has that object's
	 * contents processed first, then is replaced by a one-element array. Strings starting with
	 * "@@" are replaced by the variable's result. Values already inside arrays are not visited.
	 * Replacing the value of a key already present leaves the map's key set, which the loop
	 * iterates, unchanged.
	 */
	private void innerReplaceHide(JSONObject jo, Map entrymap) throws EASBizException, BOSException {
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = jo.keySet().iterator();
		while (iterator.hasNext()){
			String key = iterator.next().toString();
			Object innerValue = jo.get(key.toString());
			if(entrymap.containsKey(key) && (innerValue instanceof JSONObject)){
				JSONArray array = new JSONArray();
				array.add(innerValue);
				innerReplaceHide((JSONObject)innerValue,entrymap);
				
				jo.put(key, array);
			}else if(innerValue instanceof JSONObject){
				innerReplaceHide((JSONObject)innerValue,entrymap);
			}else if(innerValue instanceof String && innerValue.toString().indexOf("@@") == 0){
				jo.put(key, Variable.execute(ctx,innerValue.toString()));
			}
		}
		
	}	
	
	/**
	 * Only keys starting with "@@" are resolved, each under its original key string. Other keys
	 * are left out of the result.
	 */
	public Map getSystemParamMap(List keys) throws EASBizException, BOSException {


		
		@SuppressWarnings("rawtypes")
		Map returnMap = new HashMap();
		
		for(int i = 0;i<keys.size();i++){
			String key = keys.get(i).toString();
			Object value = null;
			if(key != null && key.toString().indexOf("@@") == 0){
				value = Variable.execute(ctx,key.toString());
				returnMap.put(key, value);
			}
		}
		return returnMap;
	}
	
}
