// Stand-in for the ERP host: reads a simple (flat) view of an entity's metadata.
package com.dornemex.bos.metadata.access;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.metadata.access.entity.EntitySelect;
import com.dornemex.bos.metadata.access.entity.SimpleEntity;

public interface IMetaDataAccess {
	SimpleEntity select(EntitySelect select) throws BOSException;
}
