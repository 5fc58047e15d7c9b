// Stand-in for the ERP host: the relationship a link property stands for at run time.
package com.dornemex.bos.dao.ormapping.impl;

import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.RelationshipInfo;

public class ImplUtils {
	public static RelationshipInfo getRTRelation(EntityObjectInfo entity, LinkPropertyInfo link) {
		return link.getRelationship();
	}
}
