// Stand-in for the ERP host: the push-down relation service: the relations a view's filter selects.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.metadata.entity.EntityViewInfo;

public interface IBOTRelation {
	BOTRelationCollection getCollection(EntityViewInfo view) throws BOSException;
}
