// Stand-in for the ERP host: kind of client that signs in.
package com.dornemex.bos.framework.session;

import java.io.Serializable;

public final class LoginType implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final LoginType MOBILE = new LoginType("MOBILE");
	private final String name;

	private LoginType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
