// Stand-in for the ERP host: base of the business service objects: holds the context it runs in and the
// interfaces it serves.
package com.dornemex.bos;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBOSObject implements IBOSObject {
	private Context context;
	private final Map<Class, Object> interfaces = new HashMap<Class, Object>();

	protected AbstractBOSObject() {
	}

	protected AbstractBOSObject(Context ctx) {
		this.context = ctx;
	}

	protected void registerInterface(Class iface, Object impl) {
		interfaces.put(iface, impl);
	}

	public Context getContext() {
		return context;
	}
}
