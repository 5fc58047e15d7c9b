// Stand-in for the ERP host: creates service objects. Client and server share one JVM here, so a "remote"
// object is the class made in place; dynamic (metadata-only) entities do not exist here.
package com.dornemex.bos;

import com.dornemex.bos.metadata.IMetaDataPK;

public class BOSObjectFactory {
	public static Object createRemoteBOSObject(String className, Class iface) throws BOSException {
		return createRemoteBOSObjectWithObjectContext(className, iface, null);
	}

	public static Object createRemoteBOSObjectWithObjectContext(String className, Class iface, Context ctx) throws BOSException {
		try {
			Class c = Class.forName(className);
			Object o = ctx == null ? c.newInstance() : c.getConstructor(Context.class).newInstance(ctx);
			if (!iface.isInstance(o))
				throw new BOSException(className + " does not implement " + iface.getName());
			return o;
		} catch (BOSException e) {
			throw e;
		} catch (Exception e) {
			throw new BOSException("can't create " + className, e);
		}
	}

	public static Object createRemoteCommonBOSObject(IMetaDataPK pk) throws BOSException {
		throw new BOSException("no dynamic entity " + pk);
	}
}
