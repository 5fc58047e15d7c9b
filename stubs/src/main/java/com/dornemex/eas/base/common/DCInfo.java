// Stand-in for the ERP host: a data centre (AIS) of the host.
package com.dornemex.eas.base.common;

public class DCInfo {
	private final String number;

	public DCInfo(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
