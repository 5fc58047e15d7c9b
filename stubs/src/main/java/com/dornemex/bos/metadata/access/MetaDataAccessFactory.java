// Stand-in for the ERP host: metadata access over the metadata loader (local and remote alike).
package com.dornemex.bos.metadata.access;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.access.entity.EntitySelect;
import com.dornemex.bos.metadata.access.entity.SimpleEntity;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;

public class MetaDataAccessFactory {
	private static final IMetaDataAccess ACCESS = new IMetaDataAccess() {
		public SimpleEntity select(EntitySelect select) throws BOSException {
			EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(select.getType());
			return e == null ? null : new SimpleEntity(e, select.getPropertyNames());
		}
	};

	public static IMetaDataAccess getLocalInstance(Context ctx) {
		return ACCESS;
	}

	public static IMetaDataAccess getRemoteInstance() {
		return ACCESS;
	}
}
