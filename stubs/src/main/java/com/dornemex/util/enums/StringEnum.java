// Stand-in for the ERP host: a business enum whose items carry a String value.
package com.dornemex.util.enums;

public abstract class StringEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final String value;

	protected StringEnum(String name, String alias, String value) {
		super(name, alias);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
