/*
 * Reads and writes app store data: developer apps and their ERP version links, images and
 * attachments, services, audit records, and the mapping from an enterprise id plus an app number
 * (or page path and name) to a service id. Each SQL call gets a DB from DBFactory, and service
 * lists come from the license info. The service-id mapping lives in the shared CacheUtils entry
 * RedisKeys.appServiceIdMap and is mirrored in two static maps: uploadDevApp, installAppHandle and
 * insertSpecPageLicenseInfo fill it, delApp clears it, and the getServiceId and containsStoreKey
 * readers check the local map before the cache. Publishing (updateDevAppPackage, auditApp) copies
 * an app folder into appcenter, then compressApp zips it and writes an insert script.
 */
package com.dornemex.mbos.appstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.enterprise.EntInfo;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.license.LicenseInfoFactory;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.transaction.RedisLite;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.utils.StringUtils;
import com.dornemex.mbos.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppStoreStorage {
	
	public static String defaultServiceId="0";
	public static String separator=File.separator;
	
	/**
	 * Local copy of service ids, keyed by getStoreAppKeyStr over the same key parts used in the
	 * shared cache. It is static, so every instance returned by getInstance shares it. Most
	 * writers skip null or empty ids, because ConcurrentHashMap rejects null values.
	 */
	private static ConcurrentHashMap<String, String> STORE_APP_MAP = new ConcurrentHashMap<>();
	
	/**
	 * Per-key existence answers. containsStoreKey returns a stored value here before it asks the
	 * cache, and delApp removes the entries of a deleted app.
	 */
	private static ConcurrentHashMap<String, Boolean> STORE_APP_MAP_ISEXIST = new ConcurrentHashMap<>();
	
	
	/**
	 * Joins apps to the services owned by eid and returns one row per app with id, appnumber,
	 * appname and the service name.
	 */
	public JSONArray listDevAppByEid(String eid){
		//返回appid，appname ,serviceName
		String sql ="select  a.id,a.appnumber,a.appname,s.name as servicename from t_as_app a,t_as_service s where a.serviceid=s.id and s.eid= ?";
		DB db = DBFactory.getDBUtil();
		return db.executeQuery(sql, eid);
	}
	/**
	 * 根据appid获取app的详细信息
	 * @param appid
	 * @param eid 企业id
	 * @return
	 */
	public JSONObject getDevAppByAppId(String appid ,String eid) {
		// Uses the portal column set, that is inDevPortal = false.
		return getDevAppByAppId(appid,eid, false);
	}
	
	/**
	 * 根据appid获取app的详细信息
	 * @param appid
	 * @param eid 企业id
	 * @param inDevPortal 是否是在开发平台使用
	 * @return
	 */
	public JSONObject getDevAppByAppId(String appid ,String eid, boolean inDevPortal) {
		// Builds the detail object from the base row and then adds ERP versions, the service
		// object, images and attachments.
		JSONObject app = getDevAppBaseInfo(appid,inDevPortal);
		
		String installdirection = app.getString("installdirection");
		if(installdirection!=null){
			// Turns each real tab character into the two characters backslash and t, so a value
			// such as "step1<TAB>step2" comes back as the literal text step1\tstep2.
			installdirection = installdirection.replace("\t", "\\t");
			app.put("installdirection",installdirection);
		}
		
		app.put("selectedErpVersion",getErpVersionByAppid(appid));
		// The service has to be looked up before serviceid is removed on the next line. If the two
		// lines were swapped, getService would receive null.
		app.put("service",getService(app.getString("serviceid")));
		app.remove("serviceid");
		app.put("imgList",getAppImg(appid));
		app.put("attachmentList",getAppAttachment(appid));
		return app;
	}
	
	/**
	 * Selects one of two column sets. The portal view gets appnumber, appname, mainpage, icon and
	 * decription. The dev-portal view gets createtime and version instead. Both get
	 * installdirection and serviceid. Only the first row is returned, since id matches a single
	 * app.
	 */
	private JSONObject getDevAppBaseInfo(String appid ,boolean inDevPortal) {
		String sql = "select ";
		if(!inDevPortal){
			sql += " appnumber,appname,mainpage,icon,decription,installdirection,serviceid ";
		}else{
			sql += " installdirection,serviceid,createtime,version ";
		}
		sql += " from t_as_app  where id= ? ";

		DB db = DBFactory.getDBUtil();
		return db.executeQuery(sql, appid).getJSONObject(0);
	}
	
	public JSONArray getErpVersionByAppid(String appid) {
		// Returns the name and id of every ERP version linked to the app through t_as_erpappmap.
		String sql ="select  v.name,v.id from t_as_erpversion v ,t_as_erpappmap m where v.id=m.erpversionid and m.appid= ?";
		DB db = DBFactory.getDBUtil();
		return db.executeQuery(sql, appid);
	}
	
	public ServiceInfo getServiceInfo(String serviceid){
		// Wraps the first service row from getService. The two numeric fields are read with
		// getInteger, so they are Integer objects rather than primitives.
		JSONObject obj = getService(serviceid);
		ServiceInfo info = new ServiceInfo();
		info.setName(obj.getString("name"));
		info.setBussinesspolicy(obj.getInteger("bussinesspolicy"));
		info.setId(serviceid);
		info.setFreecount(obj.getInteger("freecount"));
		return info;
	}
	
	public JSONObject getService(String serviceid) {
		// Takes the first row of the license info's service list for this id.
		JSONArray result = LicenseInfoFactory.getLicenseInfo().getServiceInfo(serviceid);
		JSONObject obj = result.getJSONObject(0);
		return obj;
	}
	
	public JSONArray getAppImg(String appid) {
		// Returns the resource id, file name and postfix of each image linked to the app.
		String sql = "select res.id,res.fileName,res.postfix  from t_as_app_img img,t_ent_resource res where img.resourceid=res.id and img.appid=?";
		DB db = DBFactory.getDBUtil();
		JSONArray imgList = db.executeQuery(sql, appid);
		return imgList;
	}
	
	public JSONArray getAppAttachment(String appid) {
		// Same as getAppImg, but for attachments linked through t_as_app_attachment.
		String sql = "select res.id,res.fileName,res.postfix  from t_as_app_attachment attachment,t_ent_resource res where attachment.resourceid=res.id and attachment.appid=?";
		DB db = DBFactory.getDBUtil();
		JSONArray attachmentList = db.executeQuery(sql, appid);
		return attachmentList;
	}

	public void checkPermission4DevApp(String eid,String appid){
		DB db = DBFactory.getDBUtil();
		// Exactly one row must match: the app must belong to a service owned by eid. An unknown
		// app, or an app owned by another enterprise, gives zero rows and the call throws.
		JSONArray tempArr = db.executeQuery("SELECT 1 FROM t_as_app a,t_as_service s where a.serviceid =s.id and s.eid =? and a.id=?",eid,appid);
		if (tempArr.size() != 1) {
				throw new MBosException(ErrorCode.Other_Unknow, "你没权限");
		} 
	}
	
	public boolean isRedisAppnumber(String eid, String appnumber) {
		// True when the eid/appnumber pair already has a service id in the local map or the shared
		// cache.
		return isStoreApp(eid, appnumber);
	}
	
	public boolean isDevAppByMe(String eid,String appnumber) {
		DB db = DBFactory.getDBUtil();
		// In non-cloud mode this always returns false, and the && short-circuit means the query
		// never runs. In cloud mode it is true when an unaudited submission with this appnumber
		// sits under one of eid's services.
		if (MBOSVersion.ISCLOUD && db.executeQuery("select 1 from t_as_app_unaudit a,t_as_service s where a.serviceid=s.id and a.appnumber=? and s.eid=?",appnumber,eid).size()>0) {
			return true;
		}
		return false;
	}
	
	public String uploadDevApp(JSONObject model,String eid ,JSONArray addErpVersion , JSONArray deleteErpVersion,JSONArray imgList,JSONArray attachmentList) {
	
		String appnumber = model.getString("appnumber");
		String serviceid = model.getString("serviceid");
		// Rejects an app number that is already mapped to a service for this enterprise, before
		// anything is written.
		if (isRedisAppnumber(eid, appnumber)){
			throw new MBosException(ErrorCode.INVALID_INPUT, "该应用不合法");				
		}
		
		// Builds the column list and the placeholders from the model keys in iteration order, with
		// params in the same order. For example, keys appnumber and serviceid give
		// (`appnumber`,`serviceid`), (?,?) and [v1,v2]. An empty model gives () for both.
		StringBuffer fields = new StringBuffer("(");
		StringBuffer values = new StringBuffer("(");
		String[] params = new String[model.keySet().size()];
		int i = 0;
		for(Iterator<String> keys=model.keySet().iterator();keys.hasNext();){
			String key = keys.next();
			fields.append(quoteIdentifier(key));
			values.append("?");
			params[i++] = model.getString(key);
			if(keys.hasNext()){
				fields.append(",");
				values.append(",");
			}
		}
		fields.append(")");
		values.append(")");
		
		String sql = "insert into `t_as_app_unaudit` "+fields.toString()+" values "+values.toString();
		DB db = DBFactory.getDBUtil();
		try{
			db.innerExecuteUpdate(sql, params);
		}catch(MBosException e){
			// A unique-key violation named appnumber_UNIQUE gets a specific message, any other
			// unique violation gets a plain INVALID_INPUT, and all other errors are rethrown
			// unchanged.
			if(ErrorCode.SQL_Unique_Duplicate.equals(e.getErrorCode())){
				String detail = e.getDetail();
				if("appnumber_UNIQUE".equals(detail)){
					throw new MBosException(ErrorCode.INVALID_INPUT, "应用编码重复，请修改应用的编码");
				}else{
					throw new MBosException(ErrorCode.INVALID_INPUT);
				}
			}else{
				throw e;
			}
		}
		// Reads back the generated id by appnumber. This relies on appnumber being unique in
		// t_as_app_unaudit, which the appnumber_UNIQUE check above enforces.
		String appid = db.executeQuery("select id from t_as_app_unaudit where appnumber=?", appnumber).getJSONObject(0).getString("id");
		handle4DevApp(appid,addErpVersion,deleteErpVersion, imgList, attachmentList);
		// The shared cache is always written, even when serviceid is null. The local map is
		// written only for a non-null id, because ConcurrentHashMap does not accept null values.
		CacheUtils.put(RedisKeys.appServiceIdMap, new String[]{eid, appnumber}, serviceid);
		if (serviceid != null) {
			STORE_APP_MAP.put(getStoreAppKeyStr(new String[]{eid, appnumber}), serviceid);
		}
		return  appid;
	}
	
	
	/**
	 * ERP links are applied as a diff: the listed ids are deleted and the listed ids are added.
	 * Images and attachments are replaced outright: all existing rows are deleted, then each id is
	 * inserted. For example, imgList [5,7] leaves exactly rows (appid,5) and (appid,7), and an
	 * empty list clears them all. All four arrays must be non-null, since size() is called on
	 * each.
	 */
	public void handle4DevApp(String appid,JSONArray addErpVersion , JSONArray deleteErpVersion,JSONArray imgList,JSONArray attachmentList){
		DB db = DBFactory.getDBUtil();
		
		//删除关联ERP版本
		for(int i=0;i<deleteErpVersion.size();i++){
			// getIntValue turns each element into an int for the erpversionid column.
			int id = deleteErpVersion.getIntValue(i);		
			String delSql = "delete from t_as_erpappmap where appid = ? and erpversionid = ?" ;
			db.executeUpdate(delSql, appid,id);
		}
		
		//新增关联的ERP版本
		for(int i=0;i<addErpVersion.size();i++){
			int id = addErpVersion.getIntValue(i);
			String insertSql = "INSERT INTO `t_as_erpappmap` (`erpversionid`, `appid`) VALUES (?,?)";
			db.executeUpdate(insertSql, id,appid);
		}
		
		//删除图片资源
		db.executeUpdate("delete from t_as_app_img where appid =?", appid);
		//新增图片资源
		for(int i=0;i<imgList.size();i++){
			int _id = imgList.getIntValue(i);
			String sql = "insert into `t_as_app_img` (`appId`,`resourceId`) VALUES (?,?)";
			db.executeUpdate(sql, appid,_id);
		}
		
		//删除附件
		db.executeUpdate("delete from t_as_app_attachment where appid =?", appid);
		//新增附件
		for(int i=0;i<attachmentList.size();i++){
			int _id = attachmentList.getIntValue(i);
			String sql = "insert into `t_as_app_attachment` (`appId`,`resourceId`) VALUES (?,?)";
			db.executeUpdate(sql, appid,_id);
		}
	}
	
	/*
	 * 更新应用被修改的相关内容
	 */
	public void updateDevApp(JSONObject model,String eid ,JSONArray addErpVersion , JSONArray deleteErpVersion,JSONArray imgList,JSONArray attachmentList) {
		DB db = DBFactory.getDBUtil();
		String appid = model.getString("id");
		model.remove("id");
		
		StringBuffer setString = new StringBuffer("");
		Iterator<String> keys = model.keySet().iterator();
		int i = 0;
		// One extra slot holds the WHERE id. For example, keys appname and icon give "`appname`=?,
		// `icon`=?" with params [appname, icon, id].
		String[] param = new String[model.keySet().size()+1];
		while(keys.hasNext()){
			String key = keys.next();
			setString.append("  "+quoteIdentifier(key)+"=?");
			param[i++] = model.getString(key);
			if(keys.hasNext()){
				setString.append(",");
			}
		}
		String sql ="update t_as_app set "+setString.toString()+" where id = ?";
		param[param.length-1] = appid;
		db.innerExecuteUpdate(sql,param);
		
		handle4DevApp(appid, addErpVersion, deleteErpVersion, imgList, attachmentList);
		//删除缓存
		removeDevAppCache();
	}
	
	private void removeDevAppCache() {
		// Drops the portal app list cached under the single key part "SHR".
		CacheUtils.remove(RedisKeys.portalAppList, new String[]{"SHR"});
	}
	
	private static String quoteIdentifier(String name) {
		// Wraps the name in backticks and doubles any backticks inside it. For example, a`b
		// becomes `a``b`, so a key cannot end the identifier early.
		return "`" + name.replace("`", "``") + "`";
	}
	
	public List<String> getAllDevelopEids() {
		// Reads the developer enterprise id set from the cache and copies it into a new list.
		Set<String> eidSet = CacheUtils.get(RedisKeys.developerEids, new String[0]);
		return new ArrayList<>(eidSet);
	}
	
	public JSONArray listAllService() {
			// Passes an empty service id to the license info and returns its list as is.
			return LicenseInfoFactory.getLicenseInfo().getServiceInfo("");
	}
	
	public JSONArray listServiceByEid(String eid){
		return LicenseInfoFactory.getLicenseInfo().listServiceByEid(eid);
	}
	
	public String addService(String eid,String name,String bussinesspolicy){
		DB db = DBFactory.getDBUtil();
		String sql = "INSERT INTO t_as_service(eid,name,bussinesspolicy) values(?,?,?)";
		// Inserts the service and then returns the highest id in t_as_service, which it takes to
		// be the new row's id.
		db.executeUpdate(sql, eid,name,bussinesspolicy);
		String id = db.executeQuery("select max(id) id from t_as_service").getJSONObject(0).getString("id");
		return id;
	}
	
	public JSONArray listAppByDevEid(String eid){
		return LicenseInfoFactory.getLicenseInfo().listAppByDevEid(eid);
	}
	
	public JSONArray listAppByDevEidAndErpVersion(String eid,String erpVersionId){
		return LicenseInfoFactory.getLicenseInfo().listAppByDevEidAndErpVersion(eid,erpVersionId);
	}
	
	public String getAppStoreType(){
		String result = null;
		// In cloud mode the value comes from the cache. Otherwise the app types are read from the
		// table and serialized. A null from either branch becomes "[]".
		if(MBOSVersion.ISCLOUD){
			result = (String) CacheUtils.get(RedisKeys.appStoreType);
		}else{
			String sql = "select name as alias,eid from t_as_apptype order by alias";
			DB db = DBFactory.getDBUtil();
			JSONArray list = db.executeQuery(sql);
			result = JSON.toJSONString(list);
		}
		if(result==null){
			result="[]";
		}
		return result;
	}
	
	public void setAppStoreType(String json){
		// Writes straight through RedisLite under the generated appStoreType key. In cloud mode,
		// getAppStoreType reads that same key through CacheUtils.
		RedisLite.get().set(RedisKeys.appStoreType.generateKey(), json);
	}
	
	public JSONArray listAppByErpVersion(String erpVersion,String serviceid){
		// Lists the apps that are linked to the given ERP version and belong to the given service,
		// together with the owning eid that handleMainPage needs.
		String sql ="select a.appname,a.mainpage,a.id,s.eid  from t_as_erpversion v,t_as_erpappmap m,t_as_app a,t_as_service s " +
				" where  v.id=m.erpversionid and m.appid=a.id  and v.id= ? and a.serviceid = ? and a.serviceid = s.id ";
		DB db = DBFactory.getDBUtil();
		JSONArray list =db.executeQuery(sql, erpVersion,serviceid);
		list = handleMainPage(list);
		return list;
	}
	
	
	/**
	 * Rewrites each row's mainpage in place into a loadPage URL. For example, eid e1 and mainpage
	 * /app/index become /mbos/page/loadPage?storeEid=e1/app/index. The two values are joined
	 * directly, with no separator.
	 */
	private JSONArray handleMainPage(JSONArray list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			JSONObject obj = list.getJSONObject(i);
			String mainpage = "/mbos/page/loadPage?storeEid="+obj.getString("eid")+obj.getString("mainpage");
			obj.put("mainpage", mainpage);
		}
		return list;
	}

	public JSONArray listErpVersion(){
		String sql = "select id,name from t_as_erpversion";
		DB db = DBFactory.getDBUtil();
		return db.executeQuery(sql);
	}
	
	/**
	 * Checks the local map first, then the cache. Only a non-empty result is kept locally, so a
	 * miss goes back to the cache on every call.
	 */
	public String getServiceId(String eid,String path){
		String key = getStoreAppKeyStr(new String[]{eid, path});
		String serviceId = STORE_APP_MAP.get(key);
		if(StringUtils.isEmpty(serviceId)){
			serviceId =CacheUtils.get(RedisKeys.appServiceIdMap,eid,path);
			if(!StringUtils.isEmpty(serviceId)){
				STORE_APP_MAP.put(key, serviceId);
			}
		}
		return serviceId;
	}
	
	/**
	 * Looks up the page first, keyed by eid, path and name. It falls back to the app, whose number
	 * is the first path segment. For example, path crm/list gives page key
	 * $app-serviceIdMap-e1-crm/list-<name> and app key $app-serviceIdMap-e1-crm.
	 */
	public String getServiceId(String path,String name, String eid) {
		String appnumber = path.split("/")[0];//path : app/page
		
		String key1 = getStoreAppKeyStr(new String[]{eid, path,name});
		String serviceId= STORE_APP_MAP.get(key1);
		if(StringUtils.isEmpty(serviceId)){
			serviceId = CacheUtils.get(RedisKeys.appServiceIdMap, eid, path,name);
			// Only null triggers the app fallback. An empty string from the cache is stored under
			// key1 and returned.
			if(serviceId == null) {
				//页面没找到，尝试app查询
				String key2 = getStoreAppKeyStr(new String[]{eid, appnumber});
				serviceId= STORE_APP_MAP.get(key2);
				if(serviceId == null){
					serviceId= CacheUtils.get(RedisKeys.appServiceIdMap, eid, appnumber);
				}
				if(!StringUtils.isEmpty(serviceId)){
					STORE_APP_MAP.put(key2, serviceId);
				}
			}else {
				STORE_APP_MAP.put(key1, serviceId);
			}
		}
		return serviceId;
	}
	
	/**
	 * Every exception, including the not-found one thrown inside, is caught here. So a missing app
	 * and a failed query both return "0".
	 */
	public String getServiceId(String appnumber){
		try{
			String sql = "select serviceid from t_as_app where appnumber = ?";
			DB db = DBFactory.getDBUtil();
			JSONArray list = db.executeQuery(sql, appnumber);
			if(list.size()<1){
				throw new MBosException(ErrorCode.SQL_Exception,"未能根据应用编码找到相应的服务ID，请于EAS移动BOS团队联系");
			}
			String serviceid = list.getJSONObject(0).getString("serviceid");
			return serviceid;
		}catch(Exception e){
			return "0";
		}
	}
	
	/**
	 * Acts only when the pair has a cached service id and is not the enterprise's own unaudited
	 * dev app. It clears the page-level and app-level entries from the cache, the local map and
	 * the existence map. No database rows are deleted.
	 */
	public void delApp(String eid, String appnumber){
		
		String serviceId = (String) CacheUtils.get(RedisKeys.appServiceIdMap,eid,appnumber);
		if(serviceId==null){
			return ;
		}
		if(isDevAppByMe(eid,appnumber)){
			return ;
		}
		DB db = DBFactory.getDBUtil();
		// The app row is matched by both serviceid and appnumber, so the id belongs to the cached
		// service.
		JSONArray list =db.executeQuery("select id from t_as_app where serviceid=? and appnumber=?",serviceId,appnumber);//根据appnumber得到id
		String appid = list.getJSONObject(0).getString("id");
		JSONArray pages = getPagesByAppId(appid);//根据appid到页面表中查出对应的所有页面。
		int size = pages.size();
		for(int i=0;i<size;i++){
			JSONObject page = pages.getJSONObject(i);
			String path = page.getString("path");
			String name = page.getString("name");
			CacheUtils.remove(RedisKeys.appServiceIdMap, eid,path,name);
			String key = getStoreAppKeyStr(new String[]{eid, path,name});
			if(STORE_APP_MAP.containsKey(key)) {
				STORE_APP_MAP.remove(key);
			}
			if(STORE_APP_MAP_ISEXIST.containsKey(key)){
				STORE_APP_MAP_ISEXIST.remove(key);
			}
		}
		CacheUtils.remove(RedisKeys.appServiceIdMap, eid,appnumber);
		String key1 = getStoreAppKeyStr(new String[]{eid, appnumber});
		if(STORE_APP_MAP.containsKey(key1)) {
			STORE_APP_MAP.remove(key1);
		}
		if(STORE_APP_MAP_ISEXIST.containsKey(key1)){
			STORE_APP_MAP_ISEXIST.remove(key1);
		}
	}
	
	/**
	 * The key is the eid/appnumber pair, so the app must have been registered for this enterprise.
	 */
	public boolean isStoreApp(String eid, String appnumber) {
		return containsStoreKey(new String[]{eid, appnumber});
	}
	
	/**
	 * Returns the serviceid of the first matching row, since the loop returns on its first pass,
	 * or "" when there are none.
	 */
	public String getisstoreapp(String appnumber){
			String sql = "SELECT serviceid FROM t_as_app where appnumber =?";
			DB db = DBFactory.getDBUtil();
			JSONArray ja = db.executeQuery(sql, appnumber);
			for(int i=0;i<ja.size();i++){
				JSONObject jo = ja.getJSONObject(i);
				String serviceid=jo.getString("serviceid");
				return serviceid;
			}
			return "";
		}
	
	/**
	 * Like getisstoreapp, but returns the eid of the owning service, or "" when there is no match.
	 */
	public String getStoreEid(String appnumber){
			String sql = "SELECT b.eid  FROM t_as_app  a,t_as_service b where a.serviceid=b.id and a.appnumber =?";
			DB db = DBFactory.getDBUtil();
			JSONArray ja = db.executeQuery(sql, appnumber);
			for(int i=0;i<ja.size();i++){
				JSONObject jo = ja.getJSONObject(i);
				String eid=jo.getString("eid");
				return eid;
			}
			return "";
		}
	public boolean isDeveloper(String eid){
		EntInfo info = EntInfoLoader.getInstance().getEntInfo(eid);
		return info.isDeveloper();
	}
	
	/**
	 * String.valueOf turns a null field into "null", which then selects the default. For example,
	 * a null word size gives 12px and a null opacity gives 10. A stored literal "null" text also
	 * falls back to the default.
	 */
	public String getWatermarkOpt(String eid){
		EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
		Map<String,String> map = new HashMap<>();
		String showWay = String.valueOf(entInfo.getShowWay());
		map.put("showWay", "null".equals(showWay)?"notDisplay":showWay);
		String showContent = String.valueOf(entInfo.getShowContent());
		map.put("showContent", "null".equals(showContent)?"namePhone":showContent);
		String wmtext = String.valueOf(entInfo.getWmtext());
		map.put("wmtext", "null".equals(wmtext)?"":wmtext);
		String wordSize = String.valueOf(entInfo.getWordSize());
		map.put("wordSize", "null".equals(wordSize)?"12px":wordSize);
		String color = String.valueOf(entInfo.getColor());
		map.put("color", "null".equals(color)?"#000000":color);
		String opacity = String.valueOf(entInfo.getOpacity());
		map.put("opacity", "null".equals(opacity)?"10":opacity);
		return JSON.toJSONString(map);
	}
	
	public boolean isPrivate(String eid){
		EntInfo info = EntInfoLoader.getInstance().getEntInfo(eid);
		return info.isPrivate();
	}
	
	/**
	 * In cloud mode, export is refused only for an app in the store mapping that is not the
	 * caller's own unaudited submission, such as an app installed from another developer.
	 */
	public boolean allowExport(String eid, String appnumber) {
		//非云部署，可以导出
		if (!MBOSVersion.ISCLOUD) {
			return true;
		}
		//开发者平台开发的应用可以导出
		if (isStoreApp(eid, appnumber) && !isDevAppByMe(eid, appnumber)) {
			return false;
		} 
		return true;
	}
	
	/**
	 * Throws when the app id is unknown. It returns without doing anything when appnumber is empty
	 * or differs from the stored number. Otherwise it records the app-level mapping and then the
	 * mapping of each page.
	 */
	public void installAppHandle(String appid, String appnumber, String eid) throws SQLException{
		String sql="SELECT serviceid,appnumber FROM t_as_app where id= ?";
		DB db = DBFactory.getDBUtil();
		JSONArray list = db.executeQuery(sql, appid);
		int size = list.size();
		if(size < 1){
			throw new MBosException(ErrorCode.Store_App_NotFound);
		}
		String curappnumber = (String) list.getJSONObject(0).get("appnumber");
		if(StringUtils.isEmpty(appnumber) || !curappnumber.equals(appnumber)){
			return;
		}
		String serviceid=list.getJSONObject(0).getString("serviceid");
		// Same caching pattern as uploadDevApp: the cache is always written, and the local map
		// only for a non-empty id.
		CacheUtils.put(RedisKeys.appServiceIdMap, new String[]{eid, appnumber}, serviceid);
		if (!StringUtils.isEmpty(serviceid)) {
			STORE_APP_MAP.put(getStoreAppKeyStr(new String[]{eid, appnumber}), serviceid);
		}
		insertSpecPageLicenseInfo(appid, eid);
	}
	
	/**
	 * Stores each page's own serviceid under eid, path and name. These are the entries that
	 * getServiceId(path, name, eid) tries before its app-level fallback.
	 */
	private void insertSpecPageLicenseInfo(String appid, String eid) throws SQLException  {
		
		JSONArray list = getPagesByAppId(appid);
		
		int size = list.size();
		for(int i=0;i<size;i++){
			JSONObject obj = list.getJSONObject(i);
			String path = obj.getString("path");
			String name = obj.getString("name");
			String serviceid= obj.getString("serviceid");
			CacheUtils.put(RedisKeys.appServiceIdMap, new String[]{eid, path, name}, serviceid);
			if (!StringUtils.isEmpty(serviceid)) {
				STORE_APP_MAP.put(getStoreAppKeyStr(new String[]{eid, path, name}), serviceid);
			}
		}
	}
	
	private JSONArray getPagesByAppId(String appid) {
		// Returns path, name and serviceid for every page of the app. Both the install and delete
		// paths use this to build page-level keys.
		String sql = "SELECT path,name,serviceid FROM t_as_page where appid = ?";
		DB db = DBFactory.getDBUtil();
		JSONArray list =db.executeQuery(sql, appid);
		return list;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private AppStoreStorage(){}
	
	/**
	 * Returns a new object on each call. All mutable state is in the static maps, so the instances
	 * are interchangeable.
	 */
	public static synchronized AppStoreStorage getInstance() {
		return new AppStoreStorage();
	}

	/**
	 * Stamps createtime with the current time, copies the developer folder into appcenter, and
	 * then rebuilds the zip and the insert script.
	 */
	public void updateDevAppPackage(String eid,String appid) throws IOException {
		DB db =DBFactory.getDBUtil();
		String sql = "update t_as_app set createtime =? where id=?";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		db.executeUpdate(sql, df.format(new Date()).toString(),appid);
		copyAppToFormal(eid,appid);
		compressApp();
	}
	
	//从开发者平台导出应用到appcenter/eid/appnumber/1
	private void copyAppToFormal(String eid,String appid) throws IOException{

		// Copies storeDir + eid/appnumber to storeDir + appcenter/eid/appnumber/1. For example,
		// eid e1 and appnumber crm go to appcenter/e1/crm/1. The store dir is concatenated
		// directly, so it must end with a separator.
		String sql="select appnumber,serviceid from t_as_app where id = ?";
		DB db = DBFactory.getDBUtil();
		JSONObject jo = db.executeQuery(sql,appid).getJSONObject(0);
		String appnumber=jo.getString("appnumber");
		String serviceid=jo.getString("serviceid");
		String srcUrl =  Config.getInstance().getStoreDir()+eid+separator+appnumber;
		String targetUrl =  Config.getInstance().getStoreDir()+"appcenter"+separator+eid+separator+appnumber+separator+"1";

		File targetFile = new File(targetUrl);
		File srcFile = new File(srcUrl);
		// A missing source throws before the target is touched, so the previous export stays in
		// place.
		if(!srcFile.exists()){
			throw new MBosException(ErrorCode.SourceNotFound_Exception,"源复制文件不存在！文件路径:"+srcUrl);}
		//先删除上一次导出的版本。
		if(targetFile.exists()){
			FileUtils.deleteDirNow(targetUrl);
		}
		FileUtils.copyDirToTarget(srcUrl, targetUrl);
		// Encodes the copied folder's meta file with the app's serviceid.
		FileUtils.encodeMetaFile(targetUrl, serviceid);
	}
	public void updateOldApp(){

		// Re-encodes the meta file of every published app's appcenter folder with its serviceid.
		// The first IOException stops the loop, and the apps already handled stay encoded.
		String sql="SELECT a.appnumber,a.serviceid,b.eid from t_as_app a,t_as_service b where a.serviceid=b.id";
		DB db = DBFactory.getDBUtil();
		JSONArray ja = db.executeQuery(sql);
		for(int i=0;i<ja.size();i++){
			try{
				JSONObject jo = ja.getJSONObject(i);
				String appnumber=jo.getString("appnumber");
				String serviceid=jo.getString("serviceid");
				String eid = jo.getString("eid");
				String targetUrl =  Config.getInstance().getStoreDir()+"appcenter"+separator+eid+separator+appnumber+separator+"1";
				FileUtils.encodeMetaFile(targetUrl, serviceid);
			}catch(IOException e){
				throw new MBosException(ErrorCode.Other_Unknow, e.getMessage());
			}
			
		}
	
	}
	private void compressApp(){
		String srcUrl =Config.getInstance().getStoreDir()+"appcenter";
		String configname= System.getProperty("mboshome");
		String targetUrl ="";
		// Does nothing unless the mboshome system property is set. The output folder comes from
		// replacing /webapps/mbos with /doc/asset. For example, /opt/x/webapps/mbos gives
		// /opt/x/doc/asset/appcenter.zip with insert.sql beside it. If the substring is absent,
		// mboshome itself is used.
		if(configname!=null){
			targetUrl=configname.replace("/webapps/mbos", "/doc/asset");
			ZipUtil.zip(srcUrl, targetUrl+"/appcenter.zip");
			
			// These are the tables whose full contents are scripted into insert.sql next to the
			// zip.
			String[] table ={"t_as_app","t_as_app_attachment","t_as_app_img","t_as_erpappmap","t_as_erpversion"};
			createsql(targetUrl,table);
		}
	}
	/**
	 * Concatenates one statement per row for every table, in array order, and writes the result as
	 * UTF-8. A write failure is wrapped in MBosException.
	 */
	private void createsql(String targetUrl,String[] table){
		String insertsql ="";
		for(int j=0;j<table.length;j++){
			String sql = "select * from " +table[j];
			DB db = DBFactory.getDBUtil();
			JSONArray ja = db.executeQuery(sql);
			
			for(int i=0;i<ja.size();i++){
				JSONObject jo = ja.getJSONObject(i);
				insertsql +=insertsql(table[j],jo);
			}
		}
		try {
			FileUtils.writeFile(targetUrl+"/insert.sql", insertsql, "UTF-8");
		} catch (IOException e) {
			throw new MBosException(ErrorCode.Other_Unknow, e.getMessage());
		}
	}
	
	/**
	 * Produces, for one row, "if not exists (select * from T where id='X')    INSERT INTO  T  (
	 * cols ) VALUES (vals);". Columns follow the JSONObject's iteration order.
	 */
	private String insertsql(String table,JSONObject jo){
		String sql = "";
		String id = "";
		String beginsql = "if not exists (select * from " +table;
		String insertsql = "INSERT INTO  "+table;
		String key="";
		String value= "";
		
		Iterator<Map.Entry<String,Object>> entries = jo.entrySet().iterator();
		
		int i = 0;
		while(entries.hasNext()){
		
			Map.Entry<String, Object> entry = entries.next();

			String keys = entry.getKey();
			String values = (String) entry.getValue();
			//单引号转义，避免生成的脚本被截断
			String escaped = values == null ? null : values.replace("'", "''");
			if(i>0){
				key+=",";
				value+=",";
			}
			key += keys;
			
			// Any createtime value is replaced by now(), so each script run stamps the current
			// time.
			if("createtime".equals(keys)){
				value += "now()";
			}else{
				value +="'"+escaped +"'";
			}
			if("id".equals(keys)){
				id = escaped;
			}
			i++;
		}
		beginsql +=" where id='"+id+"')    ";
		insertsql += "  ( "+key+" ) VALUES ("+value+");";
		sql = beginsql+insertsql;
		return sql;
	}
	
	public JSONArray listAllAudit(){
		DB db = DBFactory.getDBUtil();
		// Lists the submissions still waiting for audit (isAudited=0), with their service name.
		String sql="select a.id,a.appnumber,a.appname,a.version,a.createtime,a.icon,a.mainpage,a.serviceid,s.name from t_as_app_unaudit a,t_as_service s where a.serviceid=s.id and a.isAudited=0;";
		return db.executeQuery(sql);
	}
	
	/**
	 * Copies the unaudited row into t_as_app with the same id, marks it audited, clears the
	 * owner's portal list and publishes the files. The INSERT must come before copyAppToFormal,
	 * because that method reads appnumber and serviceid from t_as_app by id.
	 */
	public void auditApp(int id) throws IOException{
		DB db = DBFactory.getDBUtil();
		String sql ="select id,appnumber,appname,version,mainpage,createtime,icon,decription,installdirection,serviceid from t_as_app_unaudit where id=? ";
		JSONObject model = db.executeQuery(sql,id).getJSONObject(0);
		db.executeUpdate("INSERT INTO t_as_app SELECT id,appnumber,appname,version,mainpage,createtime,icon,decription,installdirection,serviceid " +
				"FROM t_as_app_unaudit where id=?", id);
		
		String updSql = "update t_as_app_unaudit  set isAudited=1 where  id=?";
		db.executeUpdate(updSql, id);
		String sql2= "select eid from t_as_service where id=?";
		JSONArray ja =db.executeQuery(sql2, model.get("serviceid"));
		String eid=ja.getJSONObject(0).getString("eid");
		CacheUtils.remove(RedisKeys.portalAppList, new String[]{eid});
		copyAppToFormal(eid,String.valueOf(id));
		compressApp();
	}
	public JSONArray listAuditByNo(String ordernumber,String status,String eid){
		// With an ordernumber, the query filters on eid, status and ordernumber. Without one it
		// needs a non-empty eid, and otherwise null is returned instead of running the query.
		String sql = "select DISTINCT a.* from t_crm_audit a,t_crm_audit_module b,t_crm_module c,t_as_service d where a.id = b.auditid and b.`name`=c.`name` and c.serviceid = d.id and d.eid=? and a.status=?";
		DB db = DBFactory.getDBUtil();
		if(!StringUtils.isEmpty(ordernumber)){
			sql +=" and a.ordernumber=?";
			return db.executeQuery(sql, eid,status,ordernumber);
		}else if(!StringUtils.isEmpty(eid)){
			return db.executeQuery(sql, eid,status);
		}else{
			return null;
		}
	}
	
	public JSONArray listCRMByDevlopEid(String ordernumber,String status,String eid){
		DB dblite = DBFactory.getDBUtil();
		// Matches audit modules whose names belong to modules of eid's services. The ordernumber
		// and null rules are the same as in listAuditByNo.
		String sql = "select a.*,b.* from t_crm_audit a,t_crm_audit_module b where a.id=b.auditid and a.status=? and b.`name` in (select name from t_crm_module where serviceid in (select id from t_as_service a where eid=?))";
		if(!StringUtils.isEmpty(ordernumber)){
			sql +=" and a.ordernumber=?";
			return dblite.executeQuery(sql,status,eid,ordernumber);
		}else if(!StringUtils.isEmpty(eid)){
			return dblite.executeQuery(sql,status,eid);
		}else{
			return null;
		}
	}
	
	public JSONArray listAuditByServerId(List nameList,String status,String eid){
		// An empty list returns an empty array before SQL is built, so no "in ()" is ever
		// produced. For example, three names give "?,?,?" with params [status, n1, n2, n3].
		if(nameList.isEmpty()){
			return new JSONArray();
		}
		StringBuffer marks = new StringBuffer();
		Object[] params = new Object[nameList.size()+1];
		params[0] = status;
		for(int i=0;i<nameList.size();i++){
			marks.append(i>0?",?":"?");
			params[i+1] = nameList.get(i);
		}
		String sql = "select a.*,b.name from t_crm_audit a ,t_crm_audit_module b where a.id=b.auditid and a.status=? and b.`name` in ("+marks.toString()+")";
		DB db = DBFactory.getDBUtil();
		return db.executeQuery(sql, params);
	}
	
	public JSONArray getAuditModule(String id){
		DB db = DBFactory.getDBUtil();
		// Returns the name, count, days and date range of each module under one audit.
		String sql = "SELECT name,count,days,startdate,enddate FROM t_crm_audit_module where auditid = ?";
		return db.executeQuery(sql, id);
	}
	
	public void updateAudit(String id,String status,String eid,String startdate){
		DB db = DBFactory.getDBUtil();
		// Sets status and eid on the audit, and startdate on every module of that audit.
		db.executeUpdate("update t_crm_audit set status=? , eid=? where id=?", status, eid,id);
		db.executeUpdate("update t_crm_audit_module set startdate=? where auditid=?", startdate,id);
	}
	
	/**
	 * Joins the parts behind the prefix with "-". For example, {e1, crm} gives
	 * $app-serviceIdMap-e1-crm. Null or empty args give the prefix alone.
	 */
	private String getStoreAppKeyStr(String[] args) {
		String key = "$app-serviceIdMap";
		if(args!=null&&args.length>0){
			for(int i=0;i<args.length;i++){
				key += "-" + args[i];
			}
			return key;
		}
		return key;
	}

	public String getStoreAppKey(String[] args) {
		// Reads the local map only. There is no cache fallback, so this returns null until a
		// writer or reader has filled the entry.
		return STORE_APP_MAP.get(getStoreAppKeyStr(args));
	}
	
	//判断存储的appnumber是否存在，已知存在的才放入STORE_APP_MAP缓存中
	public boolean containsStoreKey(String[] args) {
		// A local map hit returns true. Otherwise a stored existence answer is returned. Otherwise
		// the cache is asked, and on a hit its value is copied into the local map and true is
		// returned. A miss is not recorded, so the next call asks the cache again.
		String key = getStoreAppKeyStr(args);
		if(!STORE_APP_MAP.containsKey(key)){
			if(STORE_APP_MAP_ISEXIST.containsKey(key)){
				return STORE_APP_MAP_ISEXIST.get(key);
			}
			boolean isexist=CacheUtils.exist(RedisKeys.appServiceIdMap, args);
			if(isexist){
				STORE_APP_MAP.put(key, CacheUtils.get(RedisKeys.appServiceIdMap, args));
				return true;
			}
			return false;
		}
		return STORE_APP_MAP.containsKey(key);
	}
	
	public String getshrinfo(String path, String name){
		// Returns fshr from the first row matching path and name, or "" when there are no rows.
		String sql = "select fshr from t_mbos_shr_info where fpath=? and fname=?";
		JSONArray ja = DBFactory.getDBUtil().executeQuery(sql, path,name);
		if(ja!=null&&ja.size()>0){
			for(int i=0;i<ja.size();i++){
				return ja.getJSONObject(i).getString("fshr");
			}
		}
		return "";
	}
}
