// Stand-in for the ERP host: an entity a query reads from; named after the entity unless renamed.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.entity.EntityObjectInfo;

public class SubEntityInfo extends SubObjectInfo {
	private final EntityObjectInfo entity;

	public SubEntityInfo(JoinQueryInfo query, EntityObjectInfo entity) {
		this.entity = entity;
		setName(entity.getName());
	}

	public EntityObjectInfo getEntityRef() {
		return entity;
	}
}
