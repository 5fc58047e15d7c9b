package com.dornemex.mbos.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache contract whose method names follow Redis commands; the factory hands out a Redis-backed
 * implementation when that class can be loaded.
 */
public interface IMBosCache {
	
    public void sadd(String key, String set);

    /**
     * Varargs form adds several set members in one call; the other overload adds one.
     */
    public void sadd(String key, String... value);

    public void lpush(String key, String value);
    
    public void rpush(String key, String value);
    
    /**
     * Removes and returns the tail element, so pairing it with lpush gives first-in, first-out
     * order.
     */
    public String rpop(String key);
    
    public List<String> lrange(String key, long start, long end);
    
    public Set<String> smembers(String key);
    
    public boolean sismember(String key, String member);
    
    public void srem(String key, String value);
    
    public int scard(String key);
    
    public int llen(String key);
    
    /**
     * 添加字符串
     * @param key 
     * @param value
     */
	public void put(String key, String value);
	
	/**
     * 添加Hash下的值
     * @param key
     * @param field
     * @param value
     */
	public void put(String key, String field, String value);

	/**
	 * Writes every entry of map as a field of the hash stored under path.
	 */
	public void put(String path, Map<String, String> map);
	
	/**
     * 获取字符串
     * @param key
     * @return
     */
	public String get(String key);
	
	/**
     * 获取Hash下的值
     * @param key
     * @param field
     * @return
     */
	public String get(String key, String field);

	/**
     * 以Map的形式返回
     * 
     * @param key
     * @param fields
     * @return
     */
	public Map<String, String> getAsMap(String key, String[] fields);

	
	/**
     * 以数组的形式返回
     * 
     * @param key
     * @param fields
     * @return
     */
	public String[] getAsArray(String key, String[] fields);
	
	/**
     * 以List的形式返回
     * 
     * @param key
     * @param fields
     * @return
     */
	public List<String> getAsList(String key, String[] fields);
	
	/**
     * 获取keys
     * @param pattern----（“*”）通配符
     * @return
     */
	public String[] keys(String pattern);
	
	/**
     * 根据key删除缓存的数据
     * @param key
     */
	public void remove(String key);
	
	/**
     * 根据key和field删除缓存的数据
     * @param key
     * @param field
     */
	public void remove(String key, String field);
	
	 /**
     * 清空类别cacheType
     *
     * @param cacheType
     */
    public void removeType(String cacheType);
    
    /**
     * 是否包含key
     * @param key
     * @return
     */
	public boolean contains(String key);
	
	/**
     * 是否包含key下的field
     * @param key
     * @param field
     * @return
     */
	public boolean contains(String key, String field);
	
	/**
     * 设置缓存存活时间
     * @param key
     * @param seconds
     */
	public void expire(String key, int seconds);
	
	/**
     * 获取类别名下的所有keys
     * @param key 类别名
     * @return
     */
	public String[] allkeys(String key);
	
	public String getType(String key);

}
