// Stand-in for the ERP host: a participant of a manual activity (a user id).
package com.dornemex.bos.workflow.define;

public class ParticipantDef {
	private final String id;

	public ParticipantDef(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
