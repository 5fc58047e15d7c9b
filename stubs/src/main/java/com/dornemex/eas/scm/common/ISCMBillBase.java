// Stand-in for the ERP host: the business interface of supply-chain bills; batchExecute runs one of its methods
// for each parameter entry and collects the failures instead of throwing them.
package com.dornemex.eas.scm.common;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.framework.batch.BatchExecuteParamsEntry;
import com.dornemex.bos.framework.batch.BatchExecuteResult;
import com.dornemex.eas.framework.ICoreBase;

public interface ISCMBillBase extends ICoreBase {
	BatchExecuteResult batchExecute(String method, Class[] types, BatchExecuteParamsEntry[] entries) throws BOSException;
}
