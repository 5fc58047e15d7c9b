// Stand-in for the ERP host: the push-down mapping service: the mappings between two bill types, and the types a
// bill type can be pushed to ("types|aliases", comma-separated) or pulled from.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.eas.common.EASBizException;

import java.util.List;
import java.util.Map;

public interface IBOTMapping {
	BOTMappingInfo getMappingInfoByPK(IObjectPK pk) throws BOSException, EASBizException;

	String getTargetBillTypeList(String srcType) throws BOSException, EASBizException;

	String getSourceBillTypeListAndAlias(String destType) throws BOSException, EASBizException;

	BOTMappingCollection getMappingCollectionForSelect(String srcType, String destType, DefineSysEnum sys) throws BOSException, EASBizException;

	BOTMappingCollection getMappingCollectionForSelectUseRuleFilter(String srcType, String destType, DefineSysEnum sys, Map params,
			String[] srcBillIds, Object context, List entryIds, SelectorItemCollection selector) throws BOSException, EASBizException;
}
