// Stand-in for the ERP host: the push-down relation service.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.Context;

public class BOTRelationFactory {
	public static IBOTRelation getLocalInstance(Context ctx) {
		return new BOTRelation(ctx);
	}
}
