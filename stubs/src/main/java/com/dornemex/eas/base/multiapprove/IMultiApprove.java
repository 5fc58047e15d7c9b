// Stand-in for the ERP host: the multi-level approval service; bizSubmit hands a bill in from a flow.
package com.dornemex.eas.base.multiapprove;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;

public interface IMultiApprove {
	void bizSubmit(CoreBaseInfo model) throws BOSException, EASBizException;
}
