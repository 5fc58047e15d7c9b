/*
 * ORM model contract with two cache-clearing calls; only the all-servers one declares
 * BOSException.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.orm.IORMModel;

public abstract interface IServerConfigStore extends IORMModel{
	public abstract void doClearCache();

	public abstract void clearAllServersXTServiceConfigCache() throws BOSException;
}
