// Stand-in for the ERP host: object type code, eight letters or digits (usually hex, four bytes;
// the workflow log is "BOSWFLOG").
package com.dornemex.bos.util;

import java.io.Serializable;

public class BOSObjectType implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String type;

	private BOSObjectType(String type) {
		this.type = type;
	}

	public static BOSObjectType create(String type) {
		if (type == null || !type.matches("[0-9A-Za-z]{8}"))
			throw new IllegalArgumentException("invalid BOSObjectType: " + type);
		return new BOSObjectType(type.toUpperCase());
	}

	public String toString() {
		return type;
	}

	public boolean equals(Object o) {
		return o instanceof BOSObjectType && type.equals(((BOSObjectType) o).type);
	}

	public int hashCode() {
		return type.hashCode();
	}
}
