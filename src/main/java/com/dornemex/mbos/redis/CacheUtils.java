package com.dornemex.mbos.redis;

import com.dornemex.mbos.cache.IMBosCache;
import com.dornemex.mbos.cache.MBosCacheFactory;

import java.util.Map;

public class CacheUtils {
	static IMBosCache cache= MBosCacheFactory.getCache();
	
	/**
	 * Joins the key number and each matcher with a dash, e.g. number "user" with matchers
	 * {"a","b"} gives "user-a-b". Null or empty matchers leave the number alone, and a null
	 * element is appended as the text "null".
	 */
	private static String generateKey(Key redisKey,String[] matchers){
		String key = redisKey.number;
	
		if ((matchers != null) && (matchers.length > 0)) {
			for (int i = 0; i < matchers.length; i++) {
				key = key + "-" + matchers[i];
			}
		}
		return key;
		
	}
	
	/**
	 * 获取缓存数据
	 * 
	 * @param redisKey
	 * @return
	 */
	public static Object get(Key redisKey) {
		// The cast selects the matcher overload; every short overload below passes (String[]) null
		// the same way.
		return get(redisKey,(String[]) null);
	}
	
	/**
	 * 获取缓存数据
	 * 
	 * @param redisKey
	 * @return
	 */
	public static Object get(String redisKey) {
		return cache.get(redisKey);
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param redisKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Key redisKey,String... matchers) {
		// The key's type picks the read command: map returns the whole hash, set all members, list
		// every element, anything else a plain value.
		String type = redisKey.type;
		String key = generateKey(redisKey,matchers);
		if("map".equals(type)){
			return (T) cache.getAsMap(key, null);
		}else if("set".equals(type)){
			return (T) cache.smembers(key);
		}else if("list".equals(type)) {
			// Range 0 to -1 spans the list from first to last element.
			return (T) cache.lrange(key, 0, -1);
		}else{
			return (T) cache.get(key);
		}
	}

	/**
	 * 更新redis参数
	 * 
	 * @param redisKey
	 * @param value
	 */
	public static void put(Key redisKey, Object value) {
		put(redisKey,(String[]) null, value);
	}
	
	/**
	 * 更新redis参数
	 * 
	 * @param redisKey
	 * @param value
	 */
	public static void put(Key redisKey,String[] matchers, Object value) {
		put(redisKey, matchers, value, null);
	}

		
	/**
	 * 更新redis
	 * 
	 * @param redisKey
	 * @param value
	 */
	public static void put(Key redisKey,String[] matchers, Object value,String optype) {
		// For set, list and plain types a null value writes nothing. The map branch passes the
		// value straight on, so it must be a Map<String,String>.
		String type = redisKey.type;
		String key = generateKey(redisKey,matchers);
		if("map".equals(type)){
			cache.put(key,(Map<String,String>) value);
		}else if("set".equals(type)){
			if(value != null) cache.sadd(key, value.toString());
		}else if("list".equals(type)){
			if(value != null) {
				// Only "right" appends at the tail; any other optype, including the null from the
				// shorter overloads, pushes at the head.
				if("right".equals(optype)) {
					cache.rpush(key, value.toString());
				} else {
					cache.lpush(key, value.toString());
				}
			}
		}else{
			if(value != null) cache.put(key, value.toString());
		}
		// Expiry is set after every call, even when nothing was written; an expireDate of 0 or
		// less sends no expire.
		if (((Key) redisKey).expireDate > 0) {
			cache.expire(key, redisKey.expireDate);
		}
	}
	
	/**
	 * rpop队尾
	 * @param redisKey
	 * @param matchers
	 */
	public static String rpop(Key redisKey,String[] matchers) {
		String key = generateKey(redisKey,matchers);
		// Takes from the tail, so with the default head push, items come out in the order they
		// were put.
		return cache.rpop(key);
	}
	
	/**
	 * 获取list长度
	 * @param redisKey
	 * @param matchers
	 * @return
	 */
	public static int llen(Key redisKey,String[] matchers) {
		String key = generateKey(redisKey,matchers);
		return cache.llen(key);
	}	

	/**
	 * 过期时间
	 * @param redisKey
	 * @param matchers
	 */
	public static void expire(Key redisKey,String[] matchers) {
		String key = generateKey(redisKey,matchers);
		if (((Key) redisKey).expireDate > 0) {
			cache.expire(key, redisKey.expireDate);
		}
	}	
	
	/**
	 * 删除缓存
	 * 
	 * @param redisKey
	 */
	public static void remove(Key redisKey) {
		// The cast selects remove(Key, String[]) rather than the set-member overload remove(Key,
		// Object).
		remove(redisKey,(String[]) null);
	}
	
	/**
	 * 删除缓存
	 * 
	 * @param redisKey
	 */
	public static void remove(Key redisKey,String... matchers) {
		String key = generateKey(redisKey,matchers);
		cache.remove(key);
	}
	
	/**
	 * 删除缓存
	 * 
	 * @param key
	 */
	public static void remove(String key) {	
		cache.remove(key);
	}
	
	/**
	 * 删除set类型的指定元素
	 * 
	 * @param redisKey
	 * @param value
	 */
	public static void remove(Key redisKey, Object value) {
		// Uses no matchers; value.toString() throws NullPointerException on a null value.
		String key = generateKey(redisKey,null);
		// 删除set类型的数据
		cache.srem(key, value.toString());
	}
	
	/**
	 * 删除set类型的指定元素
	 * 
	 * @param redisKey
	 * @param matchers
	 * @param value
	 */
	public static void remove(Key redisKey, String[] matchers,Object value) {
		String key = generateKey(redisKey,matchers);
		cache.srem(key, value.toString());
	}
	/**
	 * 计数器，统计当前缓存的总数量 only for type=map && set 
	 * @param redisKey
	 * @return
	 */
	public static int count(Key redisKey) {
		return count(redisKey,(String[])null);
	}

	/**
	 * 计数器，统计当前缓存的总数量 only for type=map && set 
	 * @param redisKey
	 * @param matchers
	 * @return
	 */
	public static int count(Key redisKey,String[] matchers) {
		// Only map and set types are counted; any other type returns 0 without reading the cache.
		String key = generateKey(redisKey,matchers);
		String type = redisKey.type;
		
		if ("map".equals(type)) {
			return cache.getAsMap(key, null).size();
		} else if ("set".equals(type)) {
			return cache.scard(key);
		}
		return 0;
	}

	/**
	 * Key是否存在redis中
	 * 
	 * @param redisKey
	 * @return
	 */
	public static boolean exist(Key redisKey) {
		return exist(redisKey, null, null);
	}

	/**
	 * Key是否存在redis中
	 * 
	 * @param redisKey
	 * @param matchers
	 * @return
	 */
	public static boolean exist(Key redisKey, String[] matchers) {
		return exist(redisKey, matchers, null);
	}
	
	/**
	 * Key是否存在redis中
	 * 
	 * @param redisKey
	 * @param data
	 * @return
	 */
	public static boolean exist(Key redisKey, String data) {
		return exist(redisKey, null, data);
	}
	
	/**
	 * Key是否存在redis中(data 可有可无)
	 * 
	 * @param redisKey
	 * @param matchers
	 * @param data
	 * @return
	 */
	public static boolean exist(Key redisKey, String[] matchers, String data) {
		// For map and set, data is the field or member tested; for other types, a null data checks
		// the key alone.
		String key = generateKey(redisKey,matchers);
		String type = redisKey.type;
		
		if ("map".equals(type)) {
			return cache.contains(key, data);
		} else if ("set".equals(type)) {
			return cache.sismember(key, data);
		}
		
		if (data != null) {
			return cache.contains(key, data);
		}

		return cache.contains(key);
	}

}
