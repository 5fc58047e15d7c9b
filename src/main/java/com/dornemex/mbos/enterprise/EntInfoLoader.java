/*
 * Keeps a process-wide map from enterprise eid to EntInfo, filled at startup from the Redis hash
 * entInfoMap or, if that is empty or unreadable, from the .properties files in the enterprise
 * config directory. Other classes reach it through the lazily created singleton. Adds and updates
 * write the properties file, re-parse it into the map, merge the changed options into Redis and
 * append the eid to a shared version string under MAPKEY. getEntInfo compares that version with
 * LocalCache and reloads each eid listed in it. Other methods write company, license-update and
 * signature rows to databases, and fetch a company name over HTTP.
 */
package com.dornemex.mbos.enterprise;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.cache.IMBosCache;
import com.dornemex.mbos.cache.MBosCacheFactory;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.HttpUtils;
import com.dornemex.mbos.utils.LocalCache;
import com.dornemex.mbos.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class EntInfoLoader {
	private static Logger logger=Logger.getLogger(EntInfoLoader.class);
	/**
	 * Shared by every caller and keyed by eid. Each loader below, and add/update/delete, writes
	 * into this one map.
	 */
	private static Map<String, EntInfo> eidMap=new ConcurrentHashMap<String, EntInfo>();
	private static EntInfoLoader loader=null;
	/**
	 * Cache key of the version string "base,eid1,eid2,...": a base timestamp followed by each eid
	 * that updateVersion appended.
	 */
	private static String MAPKEY="ENTMAP_TIMESTAMP";
	/**
	 * Last value read from LocalCache by getVersion. getEntInfo reads it right after calling
	 * getVersion.
	 */
	private static String timestr;
	IMBosCache cache;
	/**
	 * Version this class last adopted. While it is null, getEntInfo does no refresh.
	 */
	private static String timestamp;
	private EntInfoLoader(){
		// init runs before cache is assigned. loadFile does not use the cache field, so this order
		// works.
		init();
		cache=MBosCacheFactory.getCache();
		timestamp=getVersion1();
		// Writes back the trimmed version, so eids appended before startup are dropped from the
		// shared value.
		cache.put(MAPKEY, timestamp);
	}
	private synchronized String getVersion1(){
		String timestr=(String) cache.get(MAPKEY);
		if(timestr==null){
			timestr=System.currentTimeMillis()+"";
		}
		// Keeps only the base timestamp, e.g. "1700,acme,beta" becomes "1700". With no stored
		// value, the current time in milliseconds becomes the base.
		String[] eids=timestr.split("\\,");
		if(eids.length>0){
			timestr=eids[0];
		}
		return timestr;
	}
	private synchronized String getVersion(){
		timestr=LocalCache.getTimestr();
		return timestr;
	}
	public synchronized void updateVersion(String eid){
		// Appends rather than replaces, e.g. "1700,acme" becomes "1700,acme,beta". The eids after
		// the first comma are the ones readers reload.
		String version=cache.get(MAPKEY)+","+eid;
    	cache.put(MAPKEY, version);
    	timestamp=version;
	}
	public static synchronized EntInfoLoader getInstance(){
		if(loader==null){
			loader=new EntInfoLoader();
		}
		return loader;
	}
	/**
	 * 初始化，载入配置文件
	 */
	public void init(){
		loadFile();
	}
	private void loadFile() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long begin1=System.currentTimeMillis();
		Map<String, String> map=null;
		try{
			// Any failure reading Redis is swallowed and leaves map null, which sends loading to
			// the file directory below.
			map=(Map<String, String>) CacheUtils.get(RedisKeys.entInfoMap);
		}catch(Exception e){
			
		}
		if(map!=null&&map.size()>0){
			Date date=new Date();
			Iterator<Map.Entry<String, String>> iterator=map.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> elem=iterator.next();
				String key=elem.getKey();
				String value=elem.getValue();
				// Redis keys that fail the eid pattern are skipped. Entries with no lastModify get
				// the load time.
				if (isEffectiveEid(key)){
					parsePropRedis(key,value,sdf.format(date));
				}
			}
			long end1=System.currentTimeMillis();
			System.out.println("get entinfo time2========"+((end1-begin1)/1000.0));
			logger.error("get entinfo time2========"+((end1-begin1)/1000.0));
			return ;
		}
		System.out.println("start to  get entinfo ");
		String dir=Config.getInstance().getEnterpriceConfigDir();
		File dirFile=new File(dir);
		if(!dirFile.exists()){
			return ;
		}
		long begin=System.currentTimeMillis();
		// The filter admits .xml files too, but the loop only parses .properties files.
		File[] entFiles=dirFile.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if(name.endsWith(".xml")||name.endsWith(".properties")){
					return true;
				}else{
					return false;
				}
			}
		});
		for(File file:entFiles){
			if(file.getName().endsWith(".properties")){
				java.util.Date date = new java.util.Date(file.lastModified());
				parsePropFile1(file, sdf.format(date));
			}
		}
		long end=System.currentTimeMillis();
		System.out.println("get entinfo time========"+((end-begin)/1000.0));
		logger.error("get entinfo time========"+((end-begin)/1000.0));
	}
	
	private void parsePropRedis(String eid,String s,String lastModified){
		// Entries already in the map are left as they are, so a second load never overwrites them.
		if(!eidMap.containsKey(eid)){
			try {
				JSONObject map =JSON.parseObject(s);
				if(map!=null){
					EntPropParser parser=new EntPropParser(map);
					EntInfo entInfo=parser.parse1();
					// The stored JSON is trusted for eid and lastModify. Each field is only filled
					// in when it is missing.
					if(StringUtils.isEmpty(entInfo.getLastModify())){
						entInfo.setLastModify(lastModified);
					}
					if(entInfo.getEid() == null){
						entInfo.setEid(eid);
					}
					eidMap.put(entInfo.getEid(), entInfo);
					// Adds the eid to the Redis developer set only if it is not already a member.
					if(entInfo.isDeveloper() && (!CacheUtils.exist(RedisKeys.developerEids, new String[0], entInfo.getEid()))  ){
						CacheUtils.put(RedisKeys.developerEids, new String[0], entInfo.getEid());
					}
				}
			} catch (Exception e) {
				logger.error("parsePropRedis========"+eid, e);
			}			
		}
	}
	public void parsePropFile1(File file,String lastModified){
		String name=file.getName();
		// The presence check uses the full file name, extension included.
		if(!eidMap.containsKey(name)){
			parsePropFile(file, lastModified);
		}
	}
	public void parsePropFile(File file,String lastModified){
		try {
			EntPropParser parser=new EntPropParser(file.getAbsolutePath());
			EntInfo entInfo=parser.parse();
			String eid=entInfo.getEid();
			// A null eid fails this check, so a file without a valid eid is never put in the map.
			if(!isEffectiveEid(eid)){
				return;
			}
			if(StringUtils.isEmpty(entInfo.getLastModify())){
				entInfo.setLastModify(lastModified);
			}
			if(eid==null){
				String name=file.getName();
				name=name.substring(0,name.lastIndexOf("."));
				entInfo.setEid(name);
			}
			// Replaces any existing entry. updateEntInfo and addEntInfo use this to refresh the
			// map after writing a file.
			eidMap.put(eid, entInfo);
			if(entInfo.isDeveloper() && (!CacheUtils.exist(RedisKeys.developerEids, new String[0], eid))){
				CacheUtils.put(RedisKeys.developerEids, new String[0], eid);
			}
		} catch (IOException e) {
			logger.error("error when parse enterprice prop file "+file.getAbsolutePath(), e);
		}
	}
	public List<String> getAllEids(){
		List<String> eidlist=new ArrayList<String>();
		// Returns a snapshot list, so later changes to the map do not affect it.
		Iterator iterator=eidMap.keySet().iterator();
		while(iterator.hasNext()){
			eidlist.add(iterator.next().toString());
		}
		return eidlist;
	}
	
	public JSONArray getAllEidInfo(){
		JSONArray list = new JSONArray();
		Iterator iterator=eidMap.keySet().iterator();
		while(iterator.hasNext()){
			String eid =iterator.next().toString();
			if(!isEffectiveEid(eid)){
				continue;
			}
			JSONObject entJson = new JSONObject();
			// Goes through getEntInfo rather than the map, so each call may first trigger the
			// version refresh.
			EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
			entJson.put("companyName", entInfo.getCompanyName());
			entJson.put("eid", eid);
			list.add(entJson);
		}
		return list;
	}
	
	public EntInfo getEntInfo(String eid){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=new Date();
		// getVersion must run first because it sets timestr. A differing value means another
		// writer appended eids, and each of those eids is then reloaded.
		if(timestamp!=null&&!timestamp.equals(getVersion())){
			timestamp=timestr;
			String[] eids=timestamp.split("\\,");
			if(eids.length>1){
				// The set removes repeated eids, e.g. "1700,acme,acme,beta" reloads acme and beta
				// once each.
				Set<String> set=new HashSet<String>();
				for(int i=1;i<eids.length;i++){
					set.add(eids[i]);
				}
				Iterator<String> iterator=set.iterator();
				while(iterator.hasNext()){
					String eid1=iterator.next();
					
					// Called for its side effect of overwriting the map entry with the current
					// Redis or file data.
					getEntInfoByEid(eid1, sdf.format(date));
				}
			}
		}
		EntInfo entInfo= eidMap.get(eid);
		if(entInfo==null){
			// A miss falls back to a single-eid load. It returns null when neither Redis nor a
			// file has the eid.
			entInfo=getEntInfoByEid(eid, sdf.format(date));
		}
		return entInfo;
	}
	
	private EntInfo getEntInfoByEid(String eid,String lastModified){
		// Redis is tried first. A JSON string that fails to parse is treated as absent and falls
		// through to the file.
		String s=(String) CacheUtils.get(RedisKeys.entInfoByEidString, new String[]{eid});
		EntInfo entInfo = null;
		JSONObject map =null;
		if(s!=null){
			try{
				map=JSON.parseObject(s);
			}catch(Exception e){
			}
		}
		if(map!=null){
			EntPropParser parser=new EntPropParser(map);
			entInfo=parser.parse1();
		}else{
			// Only a valid eid is used to build the path dir/eid.properties. The pattern excludes
			// slashes and dots.
			if(!isEffectiveEid(eid)){
				return entInfo;
			}
			String dir=Config.getInstance().getEnterpriceConfigDir();
			File dirFile=new File(dir+"/"+eid+".properties");
			EntPropParser parser;
			try {
				if(!dirFile.exists()){
					return entInfo;
				}
				parser = new EntPropParser(dirFile.getAbsolutePath());
				entInfo=parser.parse();
			} catch (IOException e) {
				logger.error("error when parse enterprice prop file "+dirFile.getAbsolutePath(), e);
			}
		}
		if(entInfo!=null){
			if(StringUtils.isEmpty(entInfo.getLastModify())){
				entInfo.setLastModify(lastModified);
			}
			if(entInfo.getEid()==null){
				entInfo.setEid(eid);
			}
			// Keyed by the parsed eid if present, else the requested eid.
			eidMap.put(entInfo.getEid(), entInfo);
			if(entInfo.isDeveloper() && (!CacheUtils.exist(RedisKeys.developerEids, new String[0], entInfo.getEid())) ){
				CacheUtils.put(RedisKeys.developerEids, new String[0], entInfo.getEid());
			}
		}
		return entInfo;
	}
	
	/**
	 * 把单份文件的数据修改到redis中 entInfoMap，和 每个eid的字符串形式 的key中
	 * @param eid
	 * @param options
	 */
	private void putEntInfoToRedis(String eid,Map<String, String> options){
		// Holds a single entry so only this eid's field in the entInfoMap hash is written.
		Map<String, String> map=new HashMap<>();
		//先得到老的值，加入map再存进去，不然会把其它属性的值覆盖成null
		String s=(String) CacheUtils.get(RedisKeys.entInfoByEidString, new String[]{eid});
		Map<String, String> oldMap=new HashMap<>();
		if(!StringUtils.isEmpty(s)){
			oldMap=(Map<String, String>) JSON.parse(s);
		}
		// New options override old keys. Keys absent from options keep their stored values, e.g.
		// old {"a":"1","b":"2"} plus {"b":"3"} gives {"a":"1","b":"3"}.
		oldMap.putAll(options);
		String o=JSON.toJSONString(oldMap);
		map.put(eid, o);
		CacheUtils.put(RedisKeys.entInfoMap, map);
		// Both Redis forms get the same JSON: the hash read at startup and the per-eid string read
		// by getEntInfoByEid.
		CacheUtils.put(RedisKeys.entInfoByEidString, new String[]{eid}, o);
	}
	
	public void deleteEntInfo(String eid) throws IOException{
		String dir=Config.getInstance().getEnterpriceConfigDir();
		// The file is removed only for a valid eid. The Redis and map removals below run for any
		// eid.
		if(isEffectiveEid(eid)){
			File file = new File(dir, eid+".properties");
			file.delete();
		}
		//删除redis中的数据
		CacheUtils.remove(RedisKeys.entInfoByEidString, new String[]{eid});
		MBosCacheFactory.getCache().remove(RedisKeys.entInfoMap.getNumber(), eid);
		eidMap.remove(eid);
	}
	
	/**
	 * 修改单份文件的数据
	 * @param eid
	 * @param options
	 * @throws IOException
	 */
	public void updateEntInfo(String eid,Map<String, String> options) throws IOException{
		// Invalid eids return silently. A missing file also does nothing, since all work is inside
		// the exists check.
		if(!isEffectiveEid(eid)){
			return;
		}
		String dir=Config.getInstance().getEnterpriceConfigDir();
		File file = new File(dir, eid+".properties");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Taken before the rewrite, so lastModify records the file's previous modification time.
		java.util.Date date = new java.util.Date(file.lastModified());
		Properties oldprop = new Properties();
		if(file.exists()){
			InputStreamReader reader = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			try{
				oldprop.load(reader);
			}finally{
				reader.close();
			}
			Iterator iterator = options.keySet().iterator();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				// A null option value throws here.
				String value = options.get(key).toString();
				StringBuilder sb = new StringBuilder(value.length());
				//注册时间特殊处理
				if("registerDate".equals(key)) {
					oldprop.put(key, value);
					continue;
				}
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					// Drops spaces and control characters (code 0x20 and below), e.g. "Acme Corp"
					// is stored as "AcmeCorp".
					if (c > 0x20)
						sb.append(c);
				}
				oldprop.put(key, sb.toString());
			}
			oldprop.put("lastModify", sdf.format(date));
			// The file is deleted and recreated, so the store below writes the merged properties
			// to a fresh file.
			file.delete();
			file.createNewFile();
			OutputStreamWriter os = null;
			try{
				os = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
				oldprop.store(os, "");
				os.flush();
			}finally{
				try {
					os.close();
				} catch (IOException e) {
					throw e;
				}
			}
			// The file is re-parsed into eidMap, the changed options are merged into Redis, then
			// the version is bumped.
			parsePropFile(file, sdf.format(date));
			//修改redis中的部分数据
			putEntInfoToRedis(eid, options);
			updateVersion(eid);
		}
	}
	
	/**
	 * 记录授权更新信息
	 * @param updateInfo
	 * @throws IOException
	 */
	public void addLicenseUpdateInfo(JSONObject updateInfo) throws IOException{
		// Absent fields come back as null and are inserted as such.
		String imgId=updateInfo.getString("imgId");
		String updater=updateInfo.getString("updater");
		String updateTime=updateInfo.getString("updateTime");
		String reason=updateInfo.getString("reason");
		int isUploadImg=0;
		// Only the exact string "FALSE" gives 1. Any other value, or none, gives 0.
		if("FALSE".equals(updateInfo.getString("isUploadImg"))){
			isUploadImg=1;
		}
		String eid=updateInfo.getString("eid");
		String sql="insert into t_license_update_info(eid,updater,updatetime,isuploadimg,imgid,reason) values (?,?,?,?,?,?)";
		DB db=DBFactory.getDBUtil();
		db.executeUpdate(sql,eid,updater,updateTime,isUploadImg,imgId,reason);
	}
	
	public static boolean isEffectiveEid(String eid){
		// Needs at least three characters, starting and ending with a letter or digit, with
		// underscores or hyphens only inside, e.g. "a-1" passes and "ab" or "-ab" fail.
		if(eid != null && eid.matches("^[A-Za-z0-9][A-Za-z0-9_-]+[A-Za-z0-9]$"))
			return true;
		return false;
	}
	
	/**
	 * 查询eid数字签名
	 * @param eid
	 * @throws IOException
	 * @return String
	 * */
	public String getSignature(String eid) throws IOException{
		DB db=DBFactory.getDBUtil("webstat");
		String sql="SELECT * FROM eid_signature_info WHERE feid=? ORDER BY ftime DESC LIMIT 1";
		JSONArray jsonArray=db.executeQuery(sql, eid);
			// Returns null when no row exists for the eid.
			if (jsonArray==null||jsonArray.size()!=1) {
				return null;
			}
		JSONObject everyDate = jsonArray.getJSONObject(0);
		return everyDate.getString("fsignature");
	}
	
	/**
	 * 更换eid数字签名
	 * @param eid，newSignature
	 * @throws IOException
	 * @return Void
	 * */
	public void changeSignature(String eid,String newSignature) throws IOException{
		DB db=DBFactory.getDBUtil("webstat");
		// Inserts rather than updates, so earlier signatures remain and getSignature picks the
		// newest by ftime.
		String insertsql="INSERT INTO eid_signature_info (feid,fsignature,ftime) VALUES (?,?,?)";
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime=format.format(c.getTime());
        db.executeUpdate(insertsql, eid,newSignature,nowTime);
	}
	
	/**
	 * 增加单份文件的数据
	 * @param eid
	 * @param options
	 * @throws IOException
	 */
	public void addEntInfo(String eid,Map<String, String> options) throws IOException{
		// Eids already loaded are not re-added, even if their file is gone.
		if(eidMap.containsKey(eid)){
			return ;
		}
		if(!isEffectiveEid(eid)){
			return;
		}
		String dir=Config.getInstance().getEnterpriceConfigDir();
		File file = new File(dir, eid+".properties");
		// Created before the date is read, so registerDate and lastModify take the file's creation
		// time. An existing file keeps its own time.
		file.createNewFile();
		FileOutputStream fis=null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date date = new java.util.Date(file.lastModified());
		// The looked-up name replaces the caller's companyName and is written into the caller's
		// options map. An empty lookup leaves the map unchanged.
		String companyName = getYZJInfo(eid).getString("companyName");
		if(!StringUtils.isEmpty(companyName)){
			options.put("companyName", companyName);
		}
		// The database row is written before the file.
		addNewCompany(eid, options, date);
		try{
			Properties prop=new Properties();
			Iterator iterator=options.keySet().iterator();
			while(iterator.hasNext()){
				Object key=iterator.next();
				String value=options.get(key).toString();
				StringBuilder sb=new StringBuilder(value.length());
				for(int i=0;i<value.length();i++){
					char c=value.charAt(i);
					if(c>0x20)
						sb.append(c);
				}
				prop.put(key,sb.toString());
			}
			// Put after the loop, so these two dates override any same-named caller options.
			prop.put("registerDate", sdf.format(date));
			prop.put("lastModify", sdf.format(date));
			fis=new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fis,"UTF-8");
			prop.store(writer, "");
		}finally{
			try {
				fis.close();
			} catch (IOException e) {
				throw e;
			}
		}
		parsePropFile(file, sdf.format(date));
		// Unlike updateEntInfo, the version is bumped before Redis is written.
		updateVersion(eid);
		//把数据放到redis中
		putEntInfoToRedis(eid, options);
	}
	/**
	 * 在easdb的t_company表中重新写入该企业的记录
	 * @param eid
	 * @param options
	 * @param date
	 */
	private void addNewCompany(String eid,Map<String, String> options,java.util.Date date){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Deleting first leaves one fresh row for the eid after the insert.
		String delsql="DELETE FROM t_company WHERE  feid=? ";
		String sql="insert into t_company(feid,fname,fphonenumber,furl,flastdate) values (?,?,?,?,?)";
		DB db=DBFactory.getDBUtil("easdb");
		db.executeUpdate(delsql, eid);
		// Missing options are inserted as null columns.
		db.executeUpdate(sql, eid,options.get("companyName"),options.get("telphone"),options.get("easUrl"),sdf.format(date));
	}
	public JSONObject getYZJInfo(String key){
		JSONObject yzjInfo = new JSONObject();
		// The key is trimmed and appended directly to the configured search URL.
		String url = Config.getInstance().getCustomerSearchUrl()+key.trim();
    	String res = HttpUtils.doGet(url);
    	if(StringUtils.isEmpty(res)){
    		return yzjInfo;
    	}
    	try{
    		JSONObject jsonObj = JSONObject.parseObject(res);
    		// An empty response or one without "data" returns an empty object, so
    		// getString("companyName") yields null.
    		if(jsonObj == null || !jsonObj.containsKey("data")){
    			return yzjInfo;
    		}
    		List list = JSONArray.parseArray(jsonObj.getString("data"));
    		// An empty data array throws here. The exception is caught and the object is returned
    		// still empty.
    		JSONObject data = (JSONObject)list.get(0);
    		if(list.size() > 0){
    			yzjInfo.put("companyName", data.getString("customerName"));
    			yzjInfo.put("eid", data.getString("cust3gNo"));
    		}else{
    			yzjInfo.put("companyName", null);
    			yzjInfo.put("eid",null);
    		}
    	}catch(Exception e){
    		
    	}
		return yzjInfo;
	}
	
	/**
	 * 得到所有需要自动清理用户的企业eid
	 * @return
	 */
	public List<String> getAllAutoClearEid(){
		List<String> eidlist=new ArrayList<String>();
		java.util.Iterator<String> iterator=eidMap.keySet().iterator();
		while(iterator.hasNext()){
			String key=iterator.next();
			// Returns the eid stored in each EntInfo, which can differ from its map key.
			EntInfo info=eidMap.get(key);
			if(info.isAutoClearUser()){
				eidlist.add(info.getEid());
			}
		}
		return eidlist;
	}
	
}
