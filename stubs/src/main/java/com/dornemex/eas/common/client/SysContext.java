// Stand-in for the ERP host: properties of the client system, one set per JVM.
package com.dornemex.eas.common.client;

import java.util.HashMap;
import java.util.Map;

public class SysContext {
	private static final SysContext INSTANCE = new SysContext();
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public static SysContext getSysContext() {
		return INSTANCE;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
}
