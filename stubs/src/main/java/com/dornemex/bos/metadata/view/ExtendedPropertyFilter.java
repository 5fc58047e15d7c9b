// Stand-in for the ERP host: a brief view filter on an extended property value.
package com.dornemex.bos.metadata.view;

public class ExtendedPropertyFilter {
	private final String key;
	private final String value;

	public ExtendedPropertyFilter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
