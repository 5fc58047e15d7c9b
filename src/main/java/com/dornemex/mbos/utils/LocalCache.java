/*
 * Process-wide static caches: per-session string maps cleared wholesale about once an hour, and
 * two values from the shared IMBosCache that are re-read on timers.
 */
package com.dornemex.mbos.utils;

import com.dornemex.mbos.cache.IMBosCache;
import com.dornemex.mbos.cache.MBosCacheFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存类
 * 
 */
public class LocalCache {

	private static ConcurrentHashMap<String, Map<String, String>> m = null;
	//被调用次数过多的EID列表
	private static String InvokeTimesOut1MinEids = null; 
	private static String MAPKEY = "ENTMAP_TIMESTAMP";
	private static String timestr = null;
	private static long nowtime = 0;
	private static long nowtime1 = 0;
	private static long nowtime2 = 0;//InvokeTimesOut1MinEids缓存时间

	public static Map<String, String> getm(String sessionId) {
		/**
		 * 一个小时清除一次
		 */
		long time = System.currentTimeMillis();
		if (nowtime1 == 0)
			nowtime1 = time;

		// The hour window starts at the first call. The first call after more than 3,600,000 ms
		// clears every session and returns null even for a stored sessionId, then restarts the
		// window.
		if (time - nowtime1 > 1000 * 60 * 60) {
			if (m != null)
				m.clear();
			nowtime1 = time;
			return null;
		}
		if (m == null)
			return null;

		return m.get(sessionId);
	}

	public static void setm(String sessionId, Map<String, String> curm) {
		if (m == null)
			m = new ConcurrentHashMap<String, Map<String, String>>();
		
			m.put(sessionId, curm);
	}

	public static void delm(String sessionId) {
		if (m != null)
			m.remove(sessionId);
	}

	public static String getTimestr() {
		IMBosCache cache = MBosCacheFactory.getCache();

		long time = System.currentTimeMillis();
		// The cached value is re-read at most once every 60 s. A null value is re-read on each
		// call, and if it is still null the current millis is used and kept for up to a minute.
		if (time - nowtime > 60000) {
			nowtime = time;
			timestr = cache.get(MAPKEY);
		}

		// 如果从缓存中获取到了null 尽快重新获取一次
		if (timestr == null) {
			nowtime = time;
			timestr = cache.get(MAPKEY);
		}

		if (timestr == null)
			timestr = time + "";
		return timestr;
	}
	public static String getInvokeTimesOut1MinEids() {
		IMBosCache cache = MBosCacheFactory.getCache();

		long time = System.currentTimeMillis();
		// Refreshes at most every 30 s and retries at once while the value is null; the result may
		// still be null.
		if (time - nowtime2 > 1000 * 30) {
			nowtime2 = time;
			InvokeTimesOut1MinEids = cache.get("InvokeTimesOut1MinEids");
		}

		// 如果从缓存中获取到了null 尽快重新获取一次
		if (InvokeTimesOut1MinEids == null) {
			nowtime2 = time;
			InvokeTimesOut1MinEids = cache.get("InvokeTimesOut1MinEids");
		}

		return InvokeTimesOut1MinEids;
	}
}
