/*
 * Gives each thread its own map of named regions, each region a ConcurrentHashMap. getRegion
 * creates a region on first use and returns the same one on later calls from that thread.
 * detroyRegion drops one region and detroyAll empties the calling thread's map, leaving other
 * threads' regions untouched.
 */
package com.dornemex.mbos.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按线程缓存的命名区域，每个线程持有自己的区域表。
 */
public class ThreadLocalCache {
	private ThreadLocalCache() {

	}
	@SuppressWarnings("rawtypes")
	private static final ThreadLocal threadCtx = new ThreadLocal(){  
        // Runs on each thread's first get, so every thread starts with its own empty map.
        protected Object initialValue(){  
            return new ConcurrentHashMap();  
        }  
    };  
    @SuppressWarnings("unchecked")
	public static ConcurrentHashMap getRegion(String regionName) {  
        // ConcurrentHashMap rejects null keys, so a null name returns null instead of a region.
        if (regionName==null) {
        	return null;  
        }
		ConcurrentHashMap threadMap = (ConcurrentHashMap) threadCtx.get();
		ConcurrentHashMap region = null;
		if (!threadMap.containsKey(regionName)) {
			region = new ConcurrentHashMap();
			threadMap.put(regionName, region);
		} else {
			region = (ConcurrentHashMap) threadMap.get(regionName);
		}
        return region;
    }  
	public static void detroyRegion(String regionName){
		if (regionName==null) {
        	 return ;  
        } 
		ConcurrentHashMap threadMap = (ConcurrentHashMap) threadCtx.get();
		if (threadMap.containsKey(regionName)){
			threadMap.remove(regionName);
		}
		return ;
	}
	public static void detroyAll() {
		ConcurrentHashMap threadMap = (ConcurrentHashMap) threadCtx.get();
		
		if (!threadMap.isEmpty())
			threadMap.clear();
		return;
	}
}
