// Stand-in for the ERP host: a condition of a form (T_BAS_FORMCONDITION): the head field FKEY has the
// value FVALUE.
package com.dornemex.eas.base.form.metadata;

public class FormCondition {
	private final String id;
	private final String key;
	private final String value;

	public FormCondition(String id, String key, String value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
