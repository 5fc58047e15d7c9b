// Stand-in for the ERP host: the multi-level approval service.
package com.dornemex.eas.base.multiapprove;

import com.dornemex.bos.Context;

public class MultiApproveFactory {
	public static IMultiApprove getLocalInstance(Context ctx) {
		return new MultiApprove(ctx);
	}
}
