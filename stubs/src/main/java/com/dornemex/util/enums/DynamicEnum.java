// Stand-in for the ERP host: an enum defined only in metadata. The host stand-in defines none, so a lookup finds
// nothing.
package com.dornemex.util.enums;

public class DynamicEnum extends Enum {
	private static final long serialVersionUID = 1L;
	private final String value;

	protected DynamicEnum(String name, String alias, String value) {
		super(name, alias);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static DynamicEnum getEnum(String enumType, Object value) {
		return null;
	}
}
