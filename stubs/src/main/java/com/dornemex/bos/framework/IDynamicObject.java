// Stand-in for the ERP host: the generic business object service: the objects of a type a view selects.
package com.dornemex.bos.framework;

import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.IObjectValue;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectCollection;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.util.BOSObjectType;

public interface IDynamicObject {
	IObjectCollection getCollection(BOSObjectType type, EntityViewInfo view) throws BOSException;

	/** Writes the approval state (workflowStatus) of a form bill into its head table. */
	void update(BOSObjectType type, IObjectPK pk, IObjectValue value) throws BOSException;
}
