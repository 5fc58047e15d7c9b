// Stand-in for the ERP host: the relationship behind a link property; the supplier is the linked entity.
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.util.BOSObjectType;

public class RelationshipInfo {
	private final BOSObjectType supplierType;

	public RelationshipInfo(BOSObjectType supplierType) {
		this.supplierType = supplierType;
	}

	public EntityObjectInfo getSupplierObject() {
		return MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(supplierType);
	}
}
