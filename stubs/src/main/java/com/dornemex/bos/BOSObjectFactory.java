// Stand-in for the ERP host: creates service objects. Client and server share one JVM here, so a "remote"
// object is the class made in place; dynamic (metadata-only) entities do not exist here.
package com.dornemex.bos;

import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.framework.CoreBase;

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

	/** The business object of an entity: the class its metadata names as factory, else the host's ORM service. */
	public static IBOSObject createBOSObject(Context ctx, BOSObjectType type) throws BOSException {
		EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(type);
		if (e == null)
			throw new BOSException("no entity " + type);
		if (e.getBusinessImplFactory() != null)
			return (IBOSObject) createRemoteBOSObjectWithObjectContext(e.getBusinessImplFactory(), IBOSObject.class, ctx);
		return new CoreBase(ctx, type);
	}
}
