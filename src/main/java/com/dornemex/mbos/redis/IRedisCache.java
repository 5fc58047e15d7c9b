/*
 * A marker subtype of IMBosCache that declares no members of its own.
 */
package com.dornemex.mbos.redis;

import com.dornemex.mbos.cache.IMBosCache;

public abstract interface IRedisCache extends IMBosCache
{
}
