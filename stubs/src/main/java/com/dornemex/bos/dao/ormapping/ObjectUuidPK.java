// Stand-in for the ERP host: primary key made of a BOSUuid string.
package com.dornemex.bos.dao.ormapping;

import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSUuid;

import java.io.Serializable;

public class ObjectUuidPK implements IObjectPK, Serializable {
	private static final long serialVersionUID = 1L;
	private final String key;

	public ObjectUuidPK(String key) {
		this.key = key;
	}

	public ObjectUuidPK(BOSUuid id) {
		this(id.toString());
	}

	public String toString() {
		return key;
	}

	public boolean equals(Object o) {
		return o instanceof ObjectUuidPK && key.equals(((ObjectUuidPK) o).key);
	}

	public int hashCode() {
		return key.hashCode();
	}
}
