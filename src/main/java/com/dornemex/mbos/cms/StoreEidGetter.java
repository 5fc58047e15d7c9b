package com.dornemex.mbos.cms;

import com.dornemex.mbos.core.RequestContext;
import com.dornemex.mbos.filter.util.Constant;

/**
 * The eid whose store holds the pages of the running request: its storeEid parameter, else the
 * signed-in eid.
 */
public class StoreEidGetter {

	public static String getStoreEid() {
		RequestContext ctx = RequestContext.get();
		if (ctx == null)
			return null;
		String storeEid = ctx.getRequest().getParameter(Constant.STOREEID);
		return storeEid != null && storeEid.length() > 0 ? storeEid : ctx.getEid();
	}
}
