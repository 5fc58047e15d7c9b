// Stand-in for the ERP host: the bill transform (push-down) service.
package com.dornemex.eas.base.btp;

import com.dornemex.bos.Context;

public class BTPManagerFactory {
	public static IBTPManager getLocalInstance(Context ctx) {
		return new BTPManager(ctx);
	}
}
