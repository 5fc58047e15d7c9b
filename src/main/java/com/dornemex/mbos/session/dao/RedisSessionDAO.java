/*
 * Session store kept in the shared cache under the session id, with a per-id local map from
 * LocalCache in front of it. Reads try the local map first and, on a miss, fetch from the cache
 * and record the result locally; writes go to the cache and to the local map. afterRequest
 * refreshes the entry's expiry, and the login check is worked out at most once per instance.
 */
package com.dornemex.mbos.session.dao;

import com.dornemex.mbos.cache.MBosCacheFactory;
import com.dornemex.mbos.session.SessionDAO;
import com.dornemex.mbos.utils.LocalCache;

import java.util.HashMap;
import java.util.Map;

public class RedisSessionDAO implements SessionDAO
{
	private boolean isNew;
	private String sessionId;
	
	public RedisSessionDAO(String sessionId)
	{
		this(sessionId, false);
	}
	public RedisSessionDAO(String sessionId,boolean isNew)
	{
		this.sessionId=sessionId;
		this.isNew = isNew;
	}
	
	public String getAttribute(String key)
	{
		Map<String,String> localMap = LocalCache.getm(sessionId);
		// containsKey is used rather than a null check because null results from the cache are
		// stored locally too, so a key known to be absent is not fetched again.
		if(localMap != null && localMap .containsKey(key))
		{
			return localMap .get(key);
		}
		String value = MBosCacheFactory.getCache().get(sessionId, key);
		setLocalCache(localMap, key, value);
		return value;
	}

	private Map<String,String> setLocalCache(Map<String,String> localMap, String key, String value)
	{
		if(localMap == null)
		{
			localMap = new HashMap<String, String>();
		}
		localMap .put(key, value);
		
		LocalCache .setm(sessionId, localMap);
		return localMap;
	}
	
	public void setAttribute(String key, String value)
	{
		MBosCacheFactory.getCache().put(sessionId, key, value);
		Map<String,String> localMap = LocalCache.getm(sessionId);
		if(localMap == null)
		{
			localMap = new HashMap<String,String>();
		}
		localMap .put(key, value);
		
		LocalCache .setm(sessionId, localMap);
		
	}

	public String[] getAttributes(String[] keys)
	{
		Map<String,String> localMap = LocalCache.getm(sessionId);
		String[] values = new String[keys .length];
		// Set when any key is missing locally, and then all keys are fetched; for example, keys
		// {a,b} with only a held locally fetches both.
		boolean containKey = false;
		if(localMap != null)
		{
			for(int i = 0; i < keys.length; i++)
			{
				if(!localMap .containsKey(keys[i]))
				{
					containKey = true;
					break;
				}
				values[i] = localMap .get(keys[i]);
			}
		}
		
		if(localMap == null || containKey)
		{
			String[] cached = MBosCacheFactory.getCache().getAsArray(sessionId, keys);
			// Indexes cached by key position, so this relies on getAsArray returning one value per
			// key in the same order.
			for(int i = 0; i < keys.length; i++)
			{
				localMap =setLocalCache(localMap, keys[i], cached[i]);
			}
			return cached;
		}
		return values;
	}
	
	public Map<String,String> getAttributesAsMap(String[] keys)
	{
		Map<String,String> localMap = LocalCache.getm(sessionId);
		Map<String,String> result = new HashMap<String,String>();
		boolean containKey = false;
		if(localMap != null)
		{
			for(String key : keys)
			{
				if(!localMap .containsKey(key))
				{
					containKey = true;
					break;
				}
				result .put(key, localMap .get(key));
			}
		}

		if(localMap == null || containKey)
		{
			String[] cached = MBosCacheFactory.getCache().getAsArray(sessionId, keys);
			Map<String,String> fetched = new HashMap<String,String>();
			for(int i = 0; i < keys.length; i++)
			{
				localMap =setLocalCache(localMap, keys[i], cached[i]);
				fetched.put(keys[i], cached[i]);
			}
			return fetched;
		}
		return result;
	}


	public void setAttributes(String[] keys, String[] values)
	{
		if(keys.length == 0){
			return;
		}
		
		HashMap<String,String> map = new HashMap<String, String>();
		for(int i = 0; i < keys .length; i++)
		{
			// values must be at least as long as keys, or this throws
			// ArrayIndexOutOfBoundsException; extra values are ignored.
			map .put(keys[i], values[i]);
		}
		setAttributes(map);	
	}

	@Override
	public void setAttributes(Map<String, String> map)
	{
		if(map.isEmpty()){
		  return;
		}
		
		MBosCacheFactory.getCache().put(sessionId, map);
		LocalCache.setm(sessionId, map);
	}

	@Override
    public void afterRequest()
	{
		// Expiry starts at 3600 and becomes 216000 for the one eid tested below; if no local map
		// exists, getm yields null, the lookup throws, and the default is kept.
		int expireTime = 60 * 60;//60m
		try
		{
			String eid = (String)LocalCache.getm(sessionId).get("eid");
			if("196888".equals(eid))
			{
				expireTime = expireTime * 60;
			}
		}
		catch(Exception e)
		{
			//ignore;
		}
		MBosCacheFactory.getCache().expire(sessionId, expireTime);
    }

	@Override
    public String getSessionId()
	{
	    return sessionId;
    }

	public boolean exists(){
		return MBosCacheFactory.getCache().contains(sessionId);
	}
	
	@Override
	public void remove()
	{
		MBosCacheFactory.getCache().remove(sessionId);
		LocalCache.delm(sessionId);
		checkLogined=false;
		logined=false;
	}
	
	@Override
	public boolean isNew()
	{
		return isNew;
	}
	
	private boolean checkLogined=false;
	private boolean logined=false;
	@Override
	public boolean isLogin() {
		
		
		// A session created on this request is treated as not logged in, with no lookup.
		if(isNew==true){
			return false;
		}
		
		// The eid lookup runs at most once per instance; remove resets both flags so the next call
		// looks again.
		if(checkLogined==false){
			logined=getAttribute("eid")!=null;
			checkLogined=true;
		}
		return logined;
	}

}
