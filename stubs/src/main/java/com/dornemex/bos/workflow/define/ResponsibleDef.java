// Stand-in for the ERP host: a person responsible for a process definition.
package com.dornemex.bos.workflow.define;

public class ResponsibleDef {
	private final String id;

	public ResponsibleDef(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
