// Stand-in for the ERP host: a business enum whose items carry a int value.
package com.dornemex.util.enums;

public abstract class IntEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final int value;

	protected IntEnum(String name, String alias, int value) {
		super(name, alias);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
