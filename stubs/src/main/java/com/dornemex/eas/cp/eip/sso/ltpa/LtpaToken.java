// Stand-in for the ERP host: a signed single-sign-on token.
package com.dornemex.eas.cp.eip.sso.ltpa;

public class LtpaToken {
	private final String tokenStr;

	public LtpaToken(String tokenStr) {
		this.tokenStr = tokenStr;
	}

	public String getTokenStr() {
		return tokenStr;
	}
}
