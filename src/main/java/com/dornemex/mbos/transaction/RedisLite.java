package com.dornemex.mbos.transaction;

import com.dornemex.mbos.redis.RedisCache;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;

/**
 * One pooled client and pipeline per thread, created on the first get().
 */
public class RedisLite
{
	private static ThreadLocal<RedisLite> current = new ThreadLocal<RedisLite>();
	private ShardedJedis jedis = null;
	private ShardedJedisPipeline pipeline = null;
	private boolean synced = false;

	public static ShardedJedisPipeline get()
	{
		RedisLite lite = current .get();
		if(lite != null)
		{
			return lite.getPipeLine();
		}
		lite = new RedisLite();
		current .set(lite);
		return lite .getPipeLine();
	}

	private RedisLite()
	{
		jedis = RedisCache.getJedisClient();
		pipeline = jedis.pipelined();
	}

	private void releaseJedis()
	{
		if(jedis != null)
		{
			// Unsynced commands sit in the client's buffer: closing the socket drops them, else
			// the connection's next user would send them.
			if(!synced)
			{
				for(Jedis shard : jedis.getAllShards())
				{
					redis.clients.util.IOUtils.closeQuietly(shard.getClient().getSocket());
				}
			}
			RedisCache.releaseJedis(jedis);
		}
	}

	private void pipeLineSync()
	{
		if(pipeline != null)
		{
			pipeline.sync();
			synced = true;
		}
	}

	private ShardedJedisPipeline getPipeLine()
	{
		synced = false;
		return pipeline;
	}

	/**
	 * Queued commands reach Redis only on sync(). clear() releases the client without syncing and
	 * drops what was not synced, so call commit() first.
	 */
	public static void commit()
	{
		RedisLite lite = current .get();
		if(lite != null)
		{
			lite .pipeLineSync();
		}
	}

	/**
	 * Must run when the thread's work ends so the client returns to the pool and the next get()
	 * builds a fresh one.
	 */
	public static void clear()
	{
		try
		{
			RedisLite lite = current .get();
			if(lite != null)
			{
				lite.releaseJedis();
				current .remove();
			}
		}
		catch(Exception e)
		{
			Logger.getLogger("redisError").error(e.getMessage(), e);
		}
	}
}
