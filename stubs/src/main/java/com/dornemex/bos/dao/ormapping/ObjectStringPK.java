// Stand-in for the ERP host: primary key given as a plain string.
package com.dornemex.bos.dao.ormapping;

import com.dornemex.bos.dao.IObjectPK;

public class ObjectStringPK implements IObjectPK {
	private final String key;

	public ObjectStringPK(String key) {
		this.key = key;
	}

	public String toString() {
		return key;
	}
}
