// Stand-in for the ERP host: the generic business object service.
package com.dornemex.bos.framework;

import com.dornemex.bos.Context;

public class DynamicObjectFactory {
	public static IDynamicObject getLocalInstance(Context ctx) {
		return new DynamicObject(ctx);
	}
}
