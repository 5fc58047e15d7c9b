// Stand-in for the ERP host: the push-down mapping service.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.Context;

public class BOTMappingFactory {
	public static IBOTMapping getLocalInstance(Context ctx) {
		return new BOTMapping(ctx);
	}
}
