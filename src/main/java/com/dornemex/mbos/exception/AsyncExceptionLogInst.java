/*
 * Buffers ExceptionLogInstInfo records in a static list and writes them to the cache in batches
 * from a background thread that starts when the class loads and wakes every two seconds.
 * saveRecord appends under the class lock. take holds the same lock and swaps the list for an
 * empty one, so the thread owns the batch while callers keep appending. saveToRedis splits each
 * batch by the first two characters of logInstId, keys each entry as logInstId-eid, and writes
 * each group with an expiry.
 */
package com.dornemex.mbos.exception;

import com.dornemex.mbos.redis.CacheUtils;
import com.dornemex.mbos.redis.RedisKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户实例异步记录到缓存中对象
 */
public class AsyncExceptionLogInst {

	private static AsyncExceptionLogInst instance = null;

	private AsyncExceptionLogInst() {

	}

	/**
	 * Creates the single instance on first use, checking again inside the class lock so two racing
	 * callers do not both construct it.
	 */
	public static AsyncExceptionLogInst getInstance() {
		if (instance == null) {
			synchronized (AsyncExceptionLogInst.class) {
				if (instance == null) {
					instance = new AsyncExceptionLogInst();
				}
			}
		}
		return instance;
	}

	private static void saveToRedis(List<ExceptionLogInstInfo> ExceptionLogInsts) {
		String currentKey = null;
		String nextKey = null;
		HashMap<String, String> current = new HashMap<String, String>();
		HashMap<String, String> next = new HashMap<String, String>();
		for (ExceptionLogInstInfo eliInfo : ExceptionLogInsts) {
			String eid = eliInfo.getEid();
			String logInstId = eliInfo.getLogInstId();
			String infoJsonStr = eliInfo.getInfoJsonStr();
			// For ids from the four-argument ExceptionLogInstInfo constructor this is the minute
			// of the hour, e.g. id 301234507 gives 30.
			String minute = logInstId.substring(0, 2);
			// The first entry's prefix becomes currentKey, and entries with any other prefix go to
			// the second group.
			currentKey = (currentKey == null) ? minute : currentKey;
			if (currentKey.equals(minute)) {
				current.put(logInstId + "-" + eid, infoJsonStr);
			} else {
				nextKey = minute;
				next.put(logInstId + "-" + eid, infoJsonStr);
			}
		}
		CacheUtils.put(RedisKeys.session4log, new String[] { currentKey }, current);
		CacheUtils.expire(RedisKeys.session4log, new String[] { currentKey });
		// The second group is written only when some entry's prefix differed from the first
		// entry's.
		if (nextKey != null) {
			CacheUtils.put(RedisKeys.session4log, new String[] { nextKey }, next);
			CacheUtils.expire(RedisKeys.session4log, new String[] { nextKey });
		}
	}

	private static List<ExceptionLogInstInfo> list = new ArrayList<ExceptionLogInstInfo>();

	static {
		new Thread("AsyncExceptionLog") {
			public void run() {
				while (true) {
					List<ExceptionLogInstInfo> ExceptionLogInstLists = take();
					if (ExceptionLogInstLists != null) {
						saveToRedis(ExceptionLogInstLists);
					}
					try {
						// The sleep comes after each pass, so a new record waits up to about two
						// seconds; an interrupt ends the loop and stops the thread.
						Thread.sleep(2000);// 2000毫秒
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}.start();
	}

	public void saveRecord(ExceptionLogInstInfo LogInstInfo) {
		synchronized (AsyncExceptionLogInst.class) {
			list.add(LogInstInfo);
		}
	}

	/**
	 * Being static synchronized, this locks the class object, the same lock saveRecord uses, so an
	 * append cannot land on a list that is being handed off.
	 */
	private synchronized static List<ExceptionLogInstInfo> take() {
		if (list.isEmpty())
			return null;
		List<ExceptionLogInstInfo> bak = list;
		list = new ArrayList<ExceptionLogInstInfo>();
		return bak;
	}
}
