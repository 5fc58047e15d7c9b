// Stand-in for the ERP host: the brief of a metadata object: its type and key.
package com.dornemex.bos.metadata.view;

import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.util.BOSObjectType;

public interface MetaDataBriefInfo {
	BOSObjectType getMetaDataType();

	IMetaDataPK getMetaDataPK();
}
