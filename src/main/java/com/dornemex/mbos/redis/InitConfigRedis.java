/*
 * Keeps process-wide CDN settings in memory: one online CDN map, a map of per-eid custom CDN maps,
 * and a session version string. The first getInstance call loads both CDN stores from the database
 * and, in cloud mode, starts a thread that refreshes all three every minute. The online map comes
 * from the Redis hash under Cloud_CDN_Map, with a database or built-in fallback. getEidCDN prefers
 * an eid's own entry and otherwise returns a copy of the online map. autoSwitchCDN retires a CDN
 * row and publishes the next one to Redis, for the refresh thread to pick up.
 */
package com.dornemex.mbos.redis;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.icrm.ICRMService;
import com.dornemex.mbos.license.UsingCountRedis;
import com.dornemex.mbos.transaction.RedisLite;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 定时器，定时更新redis缓存
 *
 */
public class InitConfigRedis {
	/**
	 * getInstance is synchronized, so the constructor's database loads and thread start run once
	 * per class loader.
	 */
	private static volatile InitConfigRedis instance = null;

	/**
	 * A ConcurrentHashMap because the refresh thread clears and refills it while request threads
	 * read it; keys are the selected column names.
	 */
	private static Map<String, String> ONLINE_CDN_STORE = new ConcurrentHashMap<String, String>();
	/**
	 * Keyed by eid; each value holds the non-null columns of one t_eid_cdn row.
	 */
	private static Map<String, Map<String, String>> EID_CDN_STORE = new ConcurrentHashMap<String, Map<String, String>>();
	/**
	 * Stays empty outside cloud mode, since only the refresh thread assigns it.
	 */
	private static String SESSION_VERSION = "";
	
	/**
	 * Both stores are loaded before the thread starts, so its first pass replaces already-filled
	 * maps.
	 */
	private InitConfigRedis() {
		//初始化外网CDN配置
		this.initOnlineCdnStore();
		//初始化自定义CDN配置
		this.initEidCdnStore();
		//启动定时器
		this.startInitConfigRedisThread();
	}
	
	/**
	 * 单例实例化
	 * @return
	 */
	public static synchronized InitConfigRedis getInstance() {
		if (instance == null) {
			instance = new InitConfigRedis();
		}
		return instance;
	}
	
	/**
	 * 主动获取session版本
	 * @return
	 */
	public  String createInitSessionIdVersionCache() {
		if (StringUtils.isEmpty(SESSION_VERSION)) {
			//未同步到版本时使用默认版本
			return "v110";
		} else {
			return SESSION_VERSION;
		}
	}
	
	/**
	 * 获取cdn配置信息
	 * 1.先根据eid判断是否进行自定义
	 * 2.未找到记录，使用线上CDN配置
	 * @param eid
	 * @return
	 */
	public Map<String, String> getEidCDN(String eid) {
		Map<String, String> cdnMap = null;
		try {
			// Null for an empty or unknown eid; for example, an eid with no t_eid_cdn row gets a
			// copy of the online map.
			cdnMap = this.getEidCDNFromDBByEid(eid);
			if (cdnMap == null) {
				cdnMap = this.getOnlineCdn();
			}
		} catch (MBosException e) {
			// Logged under the eid's logger, then rethrown unchanged to the caller.
			LogUtil.getLogger(eid).error(e.getMessage(),e);
			throw e;
		}
		return cdnMap;
	}

	/**
	 * 从缓存中获取eid的cdn信息
	 * @param eid
	 * @return
	 */
	public Map<String, String> getEidCDNFromDBByEid(String eid) {
		Map<String, String> eidCdnMap = null;
		if(StringUtils.isEmpty(eid)) {
			return eidCdnMap;
		}
		// Between the refresh thread's clear() and reload, an eid can be absent, and getEidCDN
		// then falls back to the online map.
		if(EID_CDN_STORE.containsKey(eid)) {
			eidCdnMap = EID_CDN_STORE.get(eid);
		}
		return eidCdnMap;
	}
	
	/**
	 * 缓存所有的eid的CDN配置
	 * @return
	 */
	public Map<String,Map<String, String>> initEidCdnStore() {
		// Outside cloud mode nothing is queried and the store stays empty.
		if(MBOSVersion.ISCLOUD) {
			String query = "select id,eid,jquery,bootstrap,angular from t_eid_cdn";
			DB db = DBFactory.getDBUtil();
			JSONArray ja = db.executeQuery(query);
			
			for (int i = 0; i < ja.size(); i++) {
				JSONObject cdnInfo = ja.getJSONObject(i);
				// Raw map, so column values keep their JSON types rather than being converted to
				// strings.
				Map map = new HashMap();
				for(Map.Entry<String, Object> entry : cdnInfo.entrySet()) {
					if(entry.getValue() != null) {
						map.put(entry.getKey(), entry.getValue());
					}
				}
				// A row is skipped only when it gave no non-null column and has no id.
				if(map.isEmpty() && StringUtils.isEmpty(cdnInfo.getString("id"))) {
					continue;
				}
                // A later row with the same eid replaces the earlier one.
                EID_CDN_STORE.put(cdnInfo.getString("eid"), map);
			}
		}
        return EID_CDN_STORE; 
	}
	
	/**
	 * 获取配置的线上CDN
	 * @return
	 */
	public synchronized Map<String, String> getOnlineCdn() {
		// Shares the instance monitor with the refresh thread's syncOnlineCdn block; a copy is
		// returned so callers cannot change the shared map.
		if (ONLINE_CDN_STORE.isEmpty()) {
			this.initOnlineCdnStore();
		}
		return new HashMap<String, String>(ONLINE_CDN_STORE);
	}
	
	/**
	 * 初始化ONLINE_CDN_STORE
	 * 从数据库中查找最新的cdn配置
	 * 1.若数据库读取不到，则使用本地默认的CDN
	 */
	public void initOnlineCdnStore() {
		if(MBOSVersion.ISCLOUD) {
			try {
				DB db = DBFactory.getDBUtil();
				//从数据库中读取最新的配置
				String query = "select id,jquery,bootstrap,angular,status from t_cloud_cdn_store where status=0 order by id desc";
				
				// Ordered newest id first, and initCDNCache uses only the first row.
				JSONArray cdnList = db.executeQuery(query);
				if(cdnList.size() > 0) {
					initCDNCache(cdnList);
				}else {
					//无可用的CDN
					String msgContent = "云端可用备选CDN组已空，请尽快录入新的cdn!";
					// With no usable row the store stays empty, so the local defaults below are
					// applied after the notification.
					JSONArray phones = db.executeQuery("select phone from t_crm_module where name='移动BOS(公有云)'");
					if(phones.size() > 0) {
						String phone = phones.getJSONObject(0).getString("phone");
						ICRMService.getInstance().handleMsg(phone, msgContent);
					}
				}
			} catch (MBosException e) {
				// A database failure is logged and swallowed, leaving the defaults below to fill
				// an empty store.
				LogUtil.getLogger("Cloud_CDN_Map").error(e.getMessage(),e);
			}
		}
		// Also the only source outside cloud mode, giving id "1" and status "0" with local script
		// and style paths.
		if(ONLINE_CDN_STORE.isEmpty()) {
			//当获取不到CDN信息时，使用默认的本地连接
			Map<String, String> map = new HashMap<String, String>();
			map.put("bootstrap", "/mbos/css/bootstrap.min.css"); 
			map.put("jquery", "/mbos/js/jquery.min.js");
			map.put("angular", "/mbos/js/angular.min.js");
			map.put("id", "1");
			map.put("status", "0");
			ONLINE_CDN_STORE.putAll(map);
		}
	}
	
	/**
	 * 初始化线上CDN
	 * @param ja
	 */
	private void initCDNCache(JSONArray ja) {
		// Each non-null value is cast to String, and existing entries are overwritten but not
		// cleared first.
		JSONObject cdnInfo = ja.getJSONObject(0);
		for(Map.Entry<String, Object> entry : cdnInfo.entrySet()) {
			if(entry.getValue() != null) ONLINE_CDN_STORE.put(entry.getKey(), ((String) entry.getValue()));
		}
		//同步更新到redis中
		String cloudCdnKey = RedisKeys.Cloud_CDN_Map.generateKey();
		// Published to Redis so the refresh thread on every node reads the same hash.
		RedisLite.get().hmset(cloudCdnKey, ONLINE_CDN_STORE);
	}
	
	/**
	 * 自动切换CDN
	 * @param cache  旧cdn   
	 */
	public void autoSwitchCDN(Map<String, String> cache) {
		String id = cache.get("id");
		//置空当前配置信息
		ONLINE_CDN_STORE.clear();
		//初始化redis的键值
		String cloudCdnKey = RedisKeys.Cloud_CDN_Map.generateKey();
		String msgContent = "";
        //修改旧cdn的状态为20
		DB db = DBFactory.getDBUtil();
		String updateStatus = "update t_cloud_cdn_store set status=? where id = ?";
		// Status 20 takes the old row out of every status=0 query.
		db.executeUpdate(updateStatus,Integer.valueOf(20),id);
		//读取新的cdn，并修改配置
		String query = "select id,jquery,bootstrap,angular from t_cloud_cdn_store where status=? order by id desc";
		JSONArray ja = db.executeQuery(query,Integer.valueOf(0));
		if(ja.size() > 0) {
			//将可用的cdn信息，获取替换配置
			Map newCdn = ja.getJSONObject(0);
			// Only Redis changes here; the in-memory map stays cleared until getOnlineCdn or the
			// next refresh refills it.
			RedisLite.get().hmset(cloudCdnKey, newCdn);
			msgContent = "云端旧cdn[id="+id+"] 已替换为新cdn[id="+newCdn.get("id")+"]";
		}else {
			msgContent = "云端可用备选CDN组已空，请尽快录入新的cdn!";
		}
		// The message is sent whether or not a replacement was found.
		JSONArray phones = db.executeQuery("select phone from t_crm_module where name='移动BOS(公有云)'");
		if(phones.size() > 0) {
			ICRMService.getInstance().handleMsg(phones.getJSONObject(0).getString("phone"), msgContent);
		}
	}

	public Map getInitEidCDN() {
		return null;
	}

	/**
	 * Returns the live shared map, not a copy.
	 */
	public Map<String, Map<String, String>> getEidCdnStore() {
		return EID_CDN_STORE;
	}

	public static Map<String, String> getONLINE_CDN_STORE() {
		return ONLINE_CDN_STORE;
	}
	
	/**
	 * 每分钟更新一次定时器
	 */
	private void startInitConfigRedisThread() {
		if(MBOSVersion.ISCLOUD) {
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					// The loop has no exit, and an interrupt during sleep is ignored.
					while(true) {
						//同步线上cdn
						try {
							// The outer instance's monitor, shared with getOnlineCdn.
							synchronized (InitConfigRedis.this) {
								this.syncOnlineCdn();
							}
							// In the same try as the CDN step, so an exception there skips these
							// for that pass.
							this.syncSessionVersion();
							//清空授权模式缓存
		        			UsingCountRedis.clearAuthMode();
						}catch(Exception e) {
							LogUtil.getLogger("EID_CDN_STORE").error("syncOnlineCdn",e);
						}
						//同步自定义cdn
						try {
							// Clearing before reloading opens a short window in which eid lookups
							// fall back.
							EID_CDN_STORE.clear();
							initEidCdnStore();
						}catch(Exception e) {
							LogUtil.getLogger("EID_CDN_STORE").error("initEidCdnStore",e);
						}
						try {
							Thread.sleep(60*1000);
						} catch (InterruptedException e) {
						}
					}
				}
				
				private void syncOnlineCdn() {
					//置空
					ONLINE_CDN_STORE.clear();
					//从redis中读取最新cdn
					try {
						// A null result makes isEmpty throw, sending control to the database
						// reload in the catch.
						Map<String,String> map = (Map)CacheUtils.get(RedisKeys.Cloud_CDN_Map);
						if(!map.isEmpty()) ONLINE_CDN_STORE.putAll(map);
					}catch(Exception e) {
						LogUtil.getLogger(("ONLINE_CDN_STORE")).error("getOnlineCdnFromRedis",e);
						//默认从数据库获取
						initOnlineCdnStore();
					}
					//线上cdn异常的话，重新读取数据库配置
					if(ONLINE_CDN_STORE.isEmpty()) {
						// getOnlineCdn re-enters the monitor already held here, reloads from the
						// database or defaults, and its copy is put back.
						ONLINE_CDN_STORE.putAll(getOnlineCdn());
					}
				}
				
				private void syncSessionVersion() {
					//置空
					SESSION_VERSION = "";
					//从redis中读取最新session版本
					try {
						SESSION_VERSION = (String)CacheUtils.get(RedisKeys.sessionIdVersion);
						//置空时，返回初始化版本
						if(StringUtils.isEmpty(SESSION_VERSION)) {
							SESSION_VERSION = "v110";
						}
					}catch(Exception e) {
						LogUtil.getLogger(("SESSION_VERSION")).error("syncSessionVersion",e);
						//若获取失败
						SESSION_VERSION = "v110";
					}
				}
				
			},"InitConfigRedis");
			thread.start();
		}
	}
	
}
