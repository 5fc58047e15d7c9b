/*
 * Builds a cache by loading the Redis-backed class through reflection, and returns null when that
 * class cannot be found or instantiated.
 */
package com.dornemex.mbos.cache;

import com.dornemex.mbos.utils.MBOSVersion;

public class MBosCacheFactory {

	public static IMBosCache getCache() {
		boolean ISCLOUD = MBOSVersion.ISCLOUD;
		
		try {
			Class clas = Class.forName("com.dornemex.mbos.redis.RedisCache");
			return (IMBosCache) clas.newInstance();

		} catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
			return null;
		}
		
	}
}
