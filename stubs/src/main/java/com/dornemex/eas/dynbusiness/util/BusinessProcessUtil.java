// Stand-in for the ERP host: business process helpers: the local service a factory class makes.
package com.dornemex.eas.dynbusiness.util;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

public class BusinessProcessUtil {
	public static Object getBizInterface(Context ctx, Class factory) throws BOSException {
		try {
			return factory.getMethod("getLocalInstance", Context.class).invoke(null, ctx);
		} catch (Exception e) {
			throw new BOSException("can't create " + factory.getName(), e);
		}
	}
}
