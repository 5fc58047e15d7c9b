/*
 * Tracks which user ids hold license seats per enterprise and service. Each seat set lives in the
 * shared cache, and seat holders are mirrored into table t_license_service_user; when the set
 * exceeds the limit, that table's ftime order decides who keeps a seat. Every key comes from
 * generateEidKey, which depends on the mode from getAuthModeByServerId, and callers append "-new"
 * for service 21. Seat methods are static synchronized, so they run one at a time per JVM, while
 * database failures are swallowed and read as no data.
 */
package com.dornemex.mbos.license;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.cache.IMBosCache;
import com.dornemex.mbos.cache.MBosCacheFactory;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.MBOSVersion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 账号使用计数器
 */
public class UsingCountRedis {
	public static final String AUTH_MODE_BY_SERVERID = "AuthModeByServerId";
	
	/**
	 * Process-local cache of resolved modes, keyed by getAuthModeByServerIdKey. Entries stay until
	 * changeAuthMode or clearAuthMode removes them, so a mode changed elsewhere is not seen here
	 * before that.
	 */
	private static ConcurrentHashMap<String, Integer> AUTH_MODE_MAP = new ConcurrentHashMap<String, Integer>();

	public static synchronized String generateEidKey(String eid) {
		return generateEidKey(eid, null);
	}

	/**
	 * Builds "$key-license-eid-<eid>", or the authLicenseByEid key when the mode is 1, then adds
	 * "-serviceId-<id>" unless serviceId is null or "0". For example, eid E1, service 5 and mode 0
	 * give "$key-license-eid-E1-serviceId-5". A null serviceId always means mode 0.
	 */
	public static synchronized String generateEidKey(String eid, String serviceId) {
		String key = "$key-license-eid-" + eid;
		int mode = getAuthModeByServerId(eid, serviceId);
		if(mode == 1){
			key = RedisKeys.authLicenseByEid.generateKey(eid);
		}
		if (serviceId != null && !"0".equals(serviceId)) {
			key = key + "-serviceId-" + serviceId;
		}
		return key;
	}
	
	public static synchronized String generateSeverAllKey() {
		return generateSeverAllKey(null);
	}

	/**
	 * With no service this equals the key count("server-all") reads, since
	 * generateEidKey("server-all", null) builds the same string.
	 */
	public static synchronized String generateSeverAllKey(String serviceId) {
		String key = "$key-license-eid-server-all";
		if (serviceId != null && !"0".equals(serviceId)) {
			key = key + "-service-" + serviceId;
		}
		return key;
	}
	
	/**
	 * Returns 0 when openId is among the first max rows for this enterprise, service and type,
	 * ordered by ftime, and 1 otherwise. For example, max 3 with rows a, b, c, d gives 0 for b and
	 * 1 for d. A failed query, or a null openId when rows exist, also gives 1.
	 */
	private static synchronized int isused(String serviceId, String eid, String openId, int max, int type){
		try {
			String key = generateEidKey(eid, serviceId);
			if("21".equals(serviceId))
				key+="-new";
			
			JSONArray ja = getuser(eid, type, serviceId);
			if(ja!=null){
				if(max>ja.size())
					max=ja.size();
				for(int i=0;i<max;i++){
					JSONObject jo = ja.getJSONObject(i);
					String appnumber = jo.getString("fuid");
					if(openId.equals(appnumber))
						return 0;
				}
				return 1;
			}
		} catch (Throwable e) {}
		return 1;
	}
	
	/**
	 * Grants a seat (true) for a null id, for an id already in the set while count is at most max,
	 * or, once count reaches max, for an id among the earliest max table rows. A new id under the
	 * limit is recorded in the table and the set, except that type 1 in mode 1 requires it to be
	 * in the set already.
	 */
	public static synchronized boolean add(String serviceId, String eid, String openId, int max, int type){
		if(openId == null)
			return true;
		
		int count = countall(serviceId, eid);
		int authorizationMode = getAuthModeByServerId(eid, serviceId);
		if(count>max){
			if(isused(serviceId, eid, openId, max, authorizationMode)==0)
				return true;
			else
				return false;
		}else{
			if(contains(serviceId, eid, openId))
				return true;
			else if(count==max){
				if(isused(serviceId, eid, openId, max, authorizationMode)==0)
					return true;
				else
					return false;
			}
		}
		
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";
		if(type==1&&authorizationMode == 1){
			if(!MBosCacheFactory.getCache().sismember(key, openId))
				return false;
		}
		// adduser runs before sadd so that the empty-set check inside it identifies the first seat
		// holder.
		adduser(eid, openId, authorizationMode, serviceId, key);
		MBosCacheFactory.getCache().sadd(key, openId);
		return true;
	}
	
	/**
	 * Makes the same decision as add but returns a code: 0 allowed (also for a null id); 1 refused
	 * by the limit or a failed lookup; 2 refused because type 1 in mode 1 needs the id in the set
	 * already.
	 */
	public static synchronized int add1(String serviceId, String eid, String openId, int max, int type){
		if(openId == null)
			return 0;
		
		int count = countall(serviceId, eid);
		int authorizationMode = getAuthModeByServerId(eid, serviceId);
		if(count>max){
			return isused(serviceId, eid, openId, max, authorizationMode);
		}else{
			if(contains(serviceId, eid, openId))
				return 0;
			else if(count==max){
				return isused(serviceId, eid, openId, max, authorizationMode);
			}
		}
		
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";

		if(type==1&&authorizationMode == 1){
			if(!MBosCacheFactory.getCache().sismember(key, openId))
				return 2;
		}
		adduser(eid, openId, authorizationMode, serviceId, key);
		MBosCacheFactory.getCache().sadd(key, openId);
		return 0;
	}
	
	private static synchronized void adduser(String eid, String openId, int type, String serviceId, String key){
		try {
			int count = MBosCacheFactory.getCache().scard(key);
			// Inserts a row, storing the mode as ftype, only for the first seat holder or when the
			// table already has rows for this enterprise, service and mode; otherwise only the
			// cache set records the seat.
			if(count==0 || getcountuser(eid, type, serviceId)>0){
				String sql="insert into t_license_service_user(feid,fuid,ftime,fservice,ftype) values (?,?,now(),?,?)";
				DB db = DBFactory.getDBUtil();
				db.executeUpdate(sql,eid,openId,serviceId,type);
			}
		} catch (Throwable e) {}
	}
	
	/**
	 * Returns the row count, or 0 if the query or reading its result fails.
	 */
	private static synchronized int getcountuser(String eid, int type, String serviceId){
		try {
			String sql="select count(*) num from t_license_service_user where feid=? and fservice=? and ftype=?";
			DB db = DBFactory.getDBUtil();
			return db.executeQuery(sql,eid,serviceId,type).getJSONObject(0).getInteger("num");
		} catch (Throwable e) {}
		return 0;
	}
	
	private static synchronized JSONArray getuser(String eid, int type, String serviceId){
		try {
			String sql="select *  from t_license_service_user where feid=? and fservice=? and ftype=? order by ftime";
			DB db = DBFactory.getDBUtil();
			return db.executeQuery(sql,eid,serviceId,type);
		} catch (Throwable e) {}
		return null;
	}
	
	/**
	 * Acts only when MBOSVersion.ISCLOUD is true. Type 1 removes one user's row; any other type
	 * removes all rows for the enterprise and service. ftype is matched against the current mode,
	 * not against type.
	 */
	private static synchronized void deleteuser(String eid, String openId, int type, String serviceId){
		if (MBOSVersion.ISCLOUD) {
			try {
				DB db = DBFactory.getDBUtil();
				int mode = getAuthModeByServerId(eid, serviceId);
				String sql="delete from t_license_service_user where feid=? and fservice=?  and ftype=? ";
				if(type == 1){
					sql+=" and fuid=? ";
					db.executeUpdate(sql,eid,serviceId,mode,openId);
				}else{
					db.executeUpdate(sql,eid,serviceId,mode);
				}
			} catch (Throwable e) {}
		}
	}
	
	public static synchronized boolean add(String eid, String openId, int max) {
		return add(null, eid, openId, max, 0);
	}

	/**
	 * Adds straight to "$key-license-eid"+eid, which has no hyphen, service suffix or mode lookup
	 * and writes no table row.
	 */
	public static synchronized void add(String eid, String openId) {
		String key = "$key-license-eid" + eid;

		MBosCacheFactory.getCache().sadd(key, openId);

	}

	public static synchronized boolean contains(String serviceId, String eid, String openId) {
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";
		if(openId==null) return false;

		return MBosCacheFactory.getCache().sismember(key, openId);
	}
	
	public static synchronized boolean contains(String eid, String openId) {
		return contains(null, eid, openId);
	}

	public static synchronized Set<String> getUsingList(String serviceId, String eid) {
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";

		return MBosCacheFactory.getCache().smembers(key);
	}
	
	public static synchronized Set<String> getUsingList(String eid) {
		return getUsingList(null, eid);
	}

	public static synchronized void rem(String serviceId, String eid, String openId) {
		IMBosCache cache = MBosCacheFactory.getCache();

		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";

		cache.srem(key, openId);
		// The table row is removed after the cache entry, and only in cloud mode.
		deleteuser(eid, openId, 1, serviceId);
	}

	public static synchronized void rem(String eid, String openId) {
		rem(null, eid, openId);
	}

	/**
	 * Drops the whole seat set and, in cloud mode, every table row for the enterprise and service.
	 */
	public static synchronized void del(String serviceId, String eid) {
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";
		MBosCacheFactory.getCache().remove(key);
		deleteuser(eid, "", 0, serviceId);
	}

	public static synchronized void del(String eid) {
		del(null, eid);
	}

	public static synchronized int getServerAllCount() {
		return count("server-all");
	}

	public static synchronized int count(String eid) {
		return count(null, eid);
	}

	public static synchronized int count(String serviceId, String eid) {
		String key = generateEidKey(eid, serviceId);
		if("21".equals(serviceId))
			key+="-new";
		
		return MBosCacheFactory.getCache().scard(key);
	}
	
	public static synchronized int countall(String serviceId, String eid) {
		int count = count(serviceId, eid);
		
		return count;
	}
	
	/**
	 * Passes "0" rather than null, so the lookup below runs and its result is cached instead of
	 * returning 0 at once.
	 */
	public static int getAuthModeByServerId(String eid) {
		return getAuthModeByServerId(eid, "0");
	}
	
	/**
	 * Resolves the mode in this order: the local map, then the serverAuthByEid cache entry for
	 * this eid and service, then the enterprise info's mode, which is written back to that cache.
	 * If none is found, the default 0 is cached locally too. A null serviceId returns 0 with no
	 * lookup and no caching.
	 */
	public static int getAuthModeByServerId(String eid, String serviceId){
		
		int authorizationMode = 0;
		//没有serviceId时使用默认授权模式
		if (serviceId==null) {
			
			return authorizationMode;
		}
		
		String key = getAuthModeByServerIdKey(eid, serviceId);
		if(AUTH_MODE_MAP.containsKey(key)) {
			return AUTH_MODE_MAP.get(key);
		}
		
		if(CacheUtils.exist(RedisKeys.serverAuthByEid, new String[]{eid}, serviceId)) {
			Map<String, String> serverAutoMap = (Map<String, String>) CacheUtils.get(RedisKeys.serverAuthByEid, new String[]{eid});
			authorizationMode = Integer.parseInt(serverAutoMap.get(serviceId));
		} else if(EntInfoLoader.getInstance().getEntInfo(eid) != null){
			authorizationMode = EntInfoLoader.getInstance().getEntInfo(eid).getAuthorizationMode();
			
			Map<String, String> serverAutoMap = new HashMap<String, String>();
			serverAutoMap.put(serviceId, String.valueOf(authorizationMode));
			CacheUtils.put(RedisKeys.serverAuthByEid, new String[]{eid}, serverAutoMap);
		}
		
		AUTH_MODE_MAP.put(key, authorizationMode);
		
		return authorizationMode;
	}
	
	/**
	 * For example, eid E1 and service 5 give "E1_anthmode_5".
	 */
	private static String getAuthModeByServerIdKey(String eid, String serviceId) {
		String key = eid + "_anthmode_" + serviceId;
		
		return key;
	}
	
	/**
	 * Forgets one cached mode, so the next lookup reads the shared cache again.
	 */
	public static void changeAuthMode(String eid, String serviceId){
		String key = getAuthModeByServerIdKey(eid, serviceId);
		AUTH_MODE_MAP.remove(key);
	}
	
	public static void clearAuthMode(){
		AUTH_MODE_MAP.clear();
	}
}
