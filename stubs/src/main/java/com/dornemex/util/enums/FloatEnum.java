// Stand-in for the ERP host: a business enum whose items carry a float value.
package com.dornemex.util.enums;

public abstract class FloatEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final float value;

	protected FloatEnum(String name, String alias, float value) {
		super(name, alias);
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
