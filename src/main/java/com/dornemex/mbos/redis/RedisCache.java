/*
 * Wraps a pooled Jedis client so the rest of the program can use Redis strings, hashes, lists and
 * sets through one object. Each operation borrows a ShardedJedis from the static pool via
 * getJedisClient, runs its Redis command and closes the connection in a finally block. Failures
 * are logged to the redisLog logger and rethrown as MBosException, except in expire. When
 * borrowing fails, getJedisClient re-reads the server list, rotates backup hosts to the front
 * through RedisConfig, and rebuilds the shared pool from whichever host is first.
 */
package com.dornemex.mbos.redis;

import com.alibaba.fastjson.JSON;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

public class RedisCache implements IRedisCache{
		
	@Override
	public void put(String key, String value) {
		
		// A null or empty key makes this a silent no-op rather than an error.
		if(StringUtils.isEmpty(key))
			return;
		// release closes the connection whether or not this flag is set, so the flag only records
		// that the command failed.
		boolean isBroken=false;
		// Borrowed outside the try: if getJedisClient returns null after a failed failover, the
		// command below throws inside the try and is wrapped like any other Redis error, and
		// release skips the null.
		ShardedJedis jedis = getJedisClient();
		try{
			jedis.set(key, value);
			}catch(Exception t){	
			isBroken=true;
			LogUtil.getLogger("redisLog").error("put key:"+key+";value:"+value,t);
			// The error is logged before it is rethrown with the cause attached, so callers see
			// MBosException rather than Jedis exceptions.
			throw new MBosException(ErrorCode.RedisReadException, "put key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public void put(String type, Map<String, String> map) {
		// An empty map or an empty hash name is ignored; HMSET writes every entry of the map into
		// the hash named type in one command.
		if(map.isEmpty()||StringUtils.isEmpty(type))
			return;
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
			jedis.hmset(type, map);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("put type:"+type+" keys:"+map.keySet(),t);
			throw new MBosException(ErrorCode.RedisReadException, "put type:"+type+" keys:"+map.keySet(),t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	@Override
	public void put(String type, String key, String value) {
		if(StringUtils.isEmpty(key)||StringUtils.isEmpty(type))
			return;
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		
		try{ 
			// Sets one field in the hash named type, creating the hash if it does not exist yet.
			jedis.hset(type, key, value);
			}catch(Exception t){
		    isBroken=true; 
			LogUtil.getLogger("redisLog").error("put type:"+type+" key:"+key,t);
			
			throw new MBosException(ErrorCode.RedisReadException, "put type:"+type+" key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public String get(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			// Returns null when the key does not exist.
			return jedis.get(key);
			}catch(Exception t){
			isBroken=true;	
			LogUtil.getLogger("redisLog").error("get key:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, "get key:"+key,t);
			}finally{
			release(jedis,isBroken);
			}
	}

	@Override
	public String get(String type, String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				return jedis.hget(type, key);
			
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get type:"+type+",key:"+key,t);
			
			throw new MBosException(ErrorCode.RedisReadException, "get type:"+type+",key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	@Override
	public Map<String, String> getAsMap(String key, String[] args) {
		
		boolean isBroken=false; 
		// A null field list means all fields: keys(key) borrows and releases its own connection to
		// fetch the field names before this method borrows another.
		if(args==null){
			args=keys(key);
		}
		Map<String, String> result = new HashMap<String, String>();
		// Reached both when the caller passes an empty array and when the hash is missing or
		// empty, so an absent hash is reported as an error here rather than as an empty map.
		if(args.length==0){
			LogUtil.getLogger("redisLog").error("get key:"+key+"args=null");
			throw new MBosException(ErrorCode.RedisReadException, "get key:"+key+"args=null");
		}
		ShardedJedis jedis = getJedisClient();
		try{
			List<String> list = jedis.hmget(key, args);
			if (list != null) {
				// HMGET answers in request order, so position i of the reply belongs to args[i],
				// and missing fields map to null. Example: args {"a","b"} against a hash holding
				// only a=1 gives {a=1, b=null}.
				for (int i = 0; i < args.length; i++) {
					result.put(args[i], list.get(i));
				}		
				return result;
				}
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get key:"+key+";args:"+JSON.toJSONString(args));
			
			throw new MBosException(ErrorCode.RedisReadException, "get key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
		// Reached only when Jedis returned a null list; the caller then gets an empty map.
		return result;
	}

	@Override
	public List<String> getAsList(String type, String[] keys) {
		boolean isBroken=false; 
		// Same field-list rules as getAsMap: null fetches all field names first, and an empty list
		// throws before any connection is borrowed here.
		if(keys==null){
			keys=keys(type);
		}
		List<String> list = new ArrayList<String>();
		if(keys.length==0){
			LogUtil.getLogger("redisLog").error("get keys:"+JSON.toJSONString(keys)+"args=null");
			throw new MBosException(ErrorCode.RedisReadException, "get keys:"+keys+"args=null");
		}
		ShardedJedis jedis = getJedisClient();
		try{
			list = jedis.hmget(type, keys);
			return list;
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get keys:"+JSON.toJSONString(keys),t);
			
			throw new MBosException(ErrorCode.RedisReadException, "get keys:"+keys,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	
	@Override
	public String[] getAsArray(String type, String[] keys) {
		boolean isBroken=false; 
		if(keys==null){
			keys=keys(type);
		}
		List<String> list = new ArrayList<String>();
		if(keys.length==0){
			LogUtil.getLogger("redisLog").error("get keys:"+JSON.toJSONString(keys)+"args=null");
			throw new MBosException(ErrorCode.RedisReadException, "get keys:"+keys+"args=null");
		}
		ShardedJedis jedis = getJedisClient();
		try{
			list = jedis.hmget(type, keys);
			// Same as getAsList except that the reply is copied into an array, keeping null
			// entries for missing fields.
			return list.toArray(new String[list.size()]);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get keys:"+JSON.toJSONString(keys),t);
			
			throw new MBosException(ErrorCode.RedisReadException, "get keys:"+keys,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	

	@Override
	public String[] keys(String type) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			// HKEYS on a missing key yields an empty set, so this returns an empty array rather
			// than null.
			Set<String> keyset = jedis.hkeys(type);
			return keyset.toArray(new String[0]);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get keys:"+type,t);
			
			throw new MBosException(ErrorCode.RedisReadException, "get keys:"+type,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public String[] allkeys(String type) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			// Here type is used as a KEYS glob pattern, not as a hash name; it runs on each shard
			// and the results are merged into a set, so a name seen twice appears once. With the
			// pool built by initPool there is a single shard.
			Collection<Jedis> allShards = jedis.getAllShards();
			Iterator<Jedis> iter = allShards.iterator();
			Set<String> allKeys = new HashSet<String>();
			while(iter.hasNext()){
				Jedis jd = iter.next();
				Set<String> keyset =jd.keys(type);
				allKeys.addAll(keyset);
			}
			return allKeys.toArray(new String[0]);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("get allkeys:"+type,t);
			
			throw new MBosException(ErrorCode.RedisReadException, "get allkeys:"+type,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	@Override
	public String getType(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
				// Returns the Redis type name, such as string, hash or list, or none when the key
				// does not exist.
				return jedis.type(key);
				
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("getType key:"+key,t);
			
			throw new MBosException(ErrorCode.RedisReadException, "getType key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	@Override
	public boolean contains(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
				return jedis.exists(key);
				
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("contains key:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, "contains key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public boolean contains(String type, String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
				// Checks one field of the hash named type, unlike contains(key), which checks a
				// whole key.
				return jedis.hexists(type, key);
				
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("contains type:"+type+",key:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, "contains type:"+type+",key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public void remove(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
			jedis.del(key);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("remove key:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, "remove key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
		
	}

	@Override
	public void remove(String type, String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
				jedis.hdel(type,key);
			
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("remove key:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, "remove key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public void removeType(String type) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false;
		try{
			// Deletes the whole hash named type with all its fields, the same DEL that remove(key)
			// issues.
			jedis.del(type);
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("removeType:"+type,t);
			throw new MBosException(ErrorCode.RedisReadException, "removeType:"+type,t);
			}finally{
				release(jedis,isBroken);
			}
		
	
	}

	@Override
	public void expire(final String key, final int expireTime) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			// Failures here are swallowed: nothing is logged or thrown, and the connection is
			// still closed by the finally block. expireTime is in seconds.
			jedis.expire(key, expireTime);
			}catch(Exception t){	
			isBroken=true;
			return;
			}finally{
				release(jedis,isBroken);
			}
	}
	@Override
	public int scard(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				// The Long reply is narrowed with intValue, which keeps the low 32 bits, so a
				// count above 2147483647 would wrap to a negative number. A missing key counts as
				// 0.
				return jedis.scard(key).intValue();
			
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("scard:"+key,t);			
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	

	@Override
	public int llen(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				// Narrowed to int the same way as scard.
				return jedis.llen(key).intValue();
			
			}catch(Exception t){			
			isBroken=true;
			LogUtil.getLogger("redisLog").error("llen:"+key,t);			
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
		

	@Override
	public void sadd(String key, String... value) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			// Adds all given members in one SADD; a call with exactly one String value resolves to
			// the non-varargs sadd overload at the end of the class instead.
			jedis.sadd(key, value);
			}catch(Exception t){
			isBroken=true;
			LogUtil.getLogger("redisLog").error("sadd:"+key+";value:"+JSON.toJSONString(value),t);
			throw new MBosException(ErrorCode.RedisReadException," key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public void lpush(String key, String  value) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				// Pushes onto the head; paired with rpop, which takes from the tail, this gives
				// first-in first-out order.
				jedis.lpush(key, value);
			}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("lpush:"+key+";value:"+value,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public void rpush(String key, String value) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				jedis.rpush(key, value);
			}catch(Exception t){	
				isBroken=true;
				LogUtil.getLogger("redisLog").error("rpush:"+key+";value:"+value,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public String rpop(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				// Returns null when the list is empty or missing.
				return jedis.rpop(key);
			}catch(Exception t){	
				isBroken=true;
				LogUtil.getLogger("redisLog").error("rpop:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	@Override
	public List<String> lrange(String key, long start, long end) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				// start and end are inclusive Redis indices and may be negative to count from the
				// tail, so 0 and -1 return the whole list.
				return jedis.lrange(key, start, end);
			}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("lrange:"+key+";start:"+start+";end:"+end,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	@Override
	public Set<String> smembers(String key) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				return jedis.smembers(key);
			}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("smembers:"+key,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}

	
	//判断集合key中，是否存在property
	@Override
	public boolean sismember(String key, String property) {
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
				return jedis.sismember(key, property);
			}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("sismember:"+key+";property:"+property,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
		
	}

	@Override
	public void srem(String key, String property){
		ShardedJedis jedis = getJedisClient();
		boolean isBroken=false; 
		try{
			jedis.srem(key, property);
			}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("srem:"+key+";property:"+property,t);
			throw new MBosException(ErrorCode.RedisReadException, " key:"+key,t);
			}finally{
				release(jedis,isBroken);
			}
	}
	
	/**
	 * Shared by all instances and threads; volatile so that a pool swapped in by getShardedJedis
	 * is seen by other threads without locking. Built at class load from RedisConfig, which loads
	 * the config file on first use.
	 */
	private static volatile ShardedJedisPool pool = initPool();  
	/**
	 * Lazily borrows one connection per thread the first time get() is called on it, wrapping any
	 * failure in RedisConnectionException; the operations above borrow through getJedisClient
	 * instead.
	 */
	private static ThreadLocal<?> threadCtx = new ThreadLocal<Object>() {
	    @Override
	    protected Object initialValue() { 
	        try {
	            return pool.getResource();
	        } catch (Throwable t) {
	           throw new MBosException(ErrorCode.RedisConnectionException,t);
	        }   
	    }
	};	
	
	public static ShardedJedis getJedisClient(){
		ShardedJedis sj= null;
		// The pool is read once so the failover block can tell whether another thread replaced it
		// in the meantime.
		ShardedJedisPool current=pool;
	try{
		 sj= current.getResource();
			}catch(Throwable t){
			// The class lock lets only one thread rebuild the pool at a time; threads that fail
			// together wait here.
			synchronized(RedisCache.class){
				// Another thread may already have switched to a new pool while this one waited.
				if(pool!=current){
					try{
						return pool.getResource();
					}catch(Throwable e){
						// fall through to failover
					}
				}
				// getServer re-reads the config file, so each failover starts from the file's host
				// order rather than from an earlier rotation.
				String server=RedisConfig.getServer();
				String [] servers=server.split(";",-1);	
				String password="" ;
				if(!StringUtils.isEmpty(RedisConfig.getPassWord()))
					password=RedisConfig.getPassWord();
				// Missing passwords are padded with empty entries so that every server has one.
				String [] passwords=password.split(";",-1);	
				// Example: servers a:1;b:2;c:3 with password p give passwords {p, "", ""}, so
				// reconnectRedis can index passwords by host position.
				if(passwords.length<servers.length){
					String [] padded=new String[servers.length];
					Arrays.fill(padded,"");
					System.arraycopy(passwords,0,padded,0,passwords.length);
					passwords=padded;
				}
		   sj = reconnectRedis(servers,passwords);
			}
	    }
		// Null when every failover attempt failed.
		return sj;
		}
	
	// Rotates each backup host into first position and retries until a connection succeeds
	private static ShardedJedis reconnectRedis(String [] host,String [] passwords){
				ShardedJedis sj =null;
			// Each pass swaps entry i with entry 0 in both arrays and writes that order back to
			// RedisConfig, so initPool, which uses only the first server, connects to that host.
			// Example: a;b;c becomes b;a;c and tries b, then c;a;b and tries c. The loop returns
			// at the first success, returns null if all fail, and does not retry a.
			if(host.length>1){
			for(int i=1;i<host.length;i++){
				String oldhost=host[0];
				String curhost=host[i];
				String oldpassword=passwords[0];
				String curpassword=passwords[i];
				host[0]=curhost;
				host[i]=oldhost;
				passwords[0]=curpassword;
				passwords[i]=oldpassword;
				RedisConfig.setconfig(host,passwords);
				  sj =getShardedJedis();
		         if(sj!=null)   return  sj;
					}
			}
			else{
				// With a single host there is nothing to rotate, so the pool is simply rebuilt
				// against the same server.
				sj =getShardedJedis();
			}
		return sj;
	}
	
	private static ShardedJedis getShardedJedis(){
		try{
			// The new pool is published before a connection is borrowed from it, so even when that
			// borrow fails the shared pool has changed and threads waiting in getJedisClient see
			// pool != current.
			ShardedJedisPool oldPool = pool;
			pool = initPool();
			if(oldPool!=null)
				oldPool.close();
			return (ShardedJedis) pool.getResource();
		}catch(Throwable e){
			return null;
		}
	}
	
	// Only the first configured server is used; the others serve as backups
	private static ShardedJedisPool initPool(){
		Iterator<HostAndPort> iter = RedisConfig.getServerList().iterator();
		List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
		String password="" ;
		if(!StringUtils.isEmpty(RedisConfig.getPassWord()))
			password=RedisConfig.getPassWord();
		String [] passwords=password.split(";",-1);	
		JedisShardInfo info;
		int i=0;
		if (iter.hasNext()) {
			HostAndPort hap = iter.next();
			// Connection and socket timeouts are 5000 ms and the shard weight is 1. split with
			// limit -1 returns at least one entry, so passwords[0] exists even when no password is
			// configured, and an empty entry means no password is set.
			info = new JedisShardInfo(hap.getHost(), hap.getPort(),5000,5000,1);
			if(!StringUtils.isEmpty(passwords[i]))
				info.setPassword(passwords[i]);
			shards.add(info);
		}
		// Up to 500 connections, 100 kept idle, borrowers wait at most 10 seconds, and each
		// connection is validated when borrowed, so a dead server shows up as a borrow failure
		// that triggers failover in getJedisClient.
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		config.setMaxTotal(500);
		config.setMaxIdle(100);
		config.setMaxWaitMillis(10000);
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
		config.setTestWhileIdle(false);
		ShardedJedisPool shardedPool = new ShardedJedisPool(config, shards);		
		return shardedPool;
	}
	
	private void release(ShardedJedis jedis, boolean isBroken) {
		if(jedis != null) {
			if(isBroken) {
				jedis.close();
			} else {
				jedis.close();
			}
		}   
	}
	public static void releaseJedis(ShardedJedis jedis){
		// jedis must not be null here; closing hands a pooled connection back to its pool.
		jedis.close();
	}

	/**
	 * Chosen by the compiler for single-value calls; behaves like the varargs sadd with one
	 * member.
	 */
	@Override
	public void sadd(String key, String value) {
			ShardedJedis jedis = getJedisClient();
			boolean isBroken=false; 
			try{
				jedis.sadd(key, value);
				}catch(Exception t){
				isBroken=true;
				LogUtil.getLogger("redisLog").error("sadd:"+key+";value:"+value,t);
				throw new MBosException(ErrorCode.RedisReadException," key:"+key,t);
				}finally{
					release(jedis,isBroken);
				}
		
	}	
	
}
