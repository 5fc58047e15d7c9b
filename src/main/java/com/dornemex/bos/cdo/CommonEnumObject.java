package com.dornemex.bos.cdo;

/**
 * Plain holder of an enum item: enum class name, item name (key) and value.
 */
public class CommonEnumObject implements ICommonEnumObject {
	private static final long serialVersionUID = 1L;
	private String enumType;
	private Object key;
	private Object value;

	public String getEnumType() {
		return enumType;
	}

	public void setEnumType(String enumType) {
		this.enumType = enumType;
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
