// Stand-in for the ERP host: the bill transform (push-down) service.
package com.dornemex.eas.base.btp;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

import java.util.List;

public interface IBTPManager {
	BTPTransformResult transformForBotp(String[] srcBillIds, String[] entryNames, List entryIds, Object context, String destEntityName,
			IObjectPK mappingPK, String srcEntityName) throws BOSException, EASBizException;
}
