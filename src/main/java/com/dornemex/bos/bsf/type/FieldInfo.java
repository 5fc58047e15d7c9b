package com.dornemex.bos.bsf.type;

/**
 * A field of a generated bean class: its name and type.
 */
public class FieldInfo {
	private final String name;
	private final Class<?> type;

	public FieldInfo(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}
}
