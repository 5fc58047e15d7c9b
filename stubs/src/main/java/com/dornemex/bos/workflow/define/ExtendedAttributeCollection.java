// Stand-in for the ERP host: the extended attributes of an activity, by name.
package com.dornemex.bos.workflow.define;

import java.util.HashMap;

public class ExtendedAttributeCollection extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public Object get(String name) {
		return super.get(name);
	}
}
