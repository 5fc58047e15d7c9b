// Stand-in for the ERP host: a form (T_BAS_FORM): its name and its conditions; it hands no event
// parameters to flows.
package com.dornemex.eas.base.form.metadata;

import java.util.List;

public class FormInfo {
	private final String name;
	private final List<FormCondition> conditions;

	public FormInfo(String name, List<FormCondition> conditions) {
		this.name = name;
		this.conditions = conditions;
	}

	public String getName() {
		return name;
	}

	public String[][] getEventParams() {
		return null;
	}

	public FormCondition getFormCondition(String id) {
		for (FormCondition c : conditions)
			if (c.getId().equals(id))
				return c;
		return null;
	}
}
