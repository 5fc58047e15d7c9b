// Stand-in for the ERP host: reads the metadata of entities.
package com.dornemex.bos.metadata;

import com.dornemex.bos.metadata.configure.Project;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.resource.BizEnumInfo;
import com.dornemex.bos.util.BOSObjectType;

public interface IMetaDataLoader {
	EntityObjectInfo getEntity(BOSObjectType type);

	EntityObjectInfo getEntity(IMetaDataPK pk);

	Object get(String metaDataType, IMetaDataPK pk, Project.Projects projects);

	BOSObjectType getTypeOfValueClass(String valueClass);

	BizEnumInfo getEnum(IMetaDataPK pk);
}
