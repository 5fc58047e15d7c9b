// Stand-in for the ERP host: the multi-level approval service; a bill handed in from a flow is submitted through
// the business object of its entity.
package com.dornemex.eas.base.multiapprove;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.BOSObjectFactory;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.framework.ICoreBase;

public class MultiApprove implements IMultiApprove {
	private final Context ctx;

	public MultiApprove(Context ctx) {
		this.ctx = ctx;
	}

	public void bizSubmit(CoreBaseInfo model) throws BOSException, EASBizException {
		((ICoreBase) BOSObjectFactory.createBOSObject(ctx, model.getBOSType())).submit(model);
	}
}
