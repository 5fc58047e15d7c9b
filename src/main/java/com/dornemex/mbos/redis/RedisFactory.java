/*
 * Creates a RedisCache by reflective class lookup and returns it as an IMBosCache, or null when
 * that class cannot be loaded or instantiated.
 */
package com.dornemex.mbos.redis;

import com.dornemex.mbos.cache.IMBosCache;
import com.dornemex.mbos.utils.MBOSVersion;

public class RedisFactory {	
	@SuppressWarnings("rawtypes")
	public static IMBosCache getCache(){	
		boolean isCloud=MBOSVersion.ISCLOUD;
		try {
			Class clazz = Class.forName("com.dornemex.mbos.redis.RedisCache");		
			return (IMBosCache)clazz.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			return null;
		}
	}
}
