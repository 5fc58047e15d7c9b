// Stand-in for the ERP host: a process definition with its activities in order (T_WFR_PROCDEF,
// T_WFR_ACTDEF).
package com.dornemex.bos.workflow.define;

public class ProcessDef {
	private final String id;
	private final String name;
	private final ActivityCollection activities = new ActivityCollection();
	private final ProcessHeader header = new ProcessHeader();

	public ProcessDef(String id, String name, String responsibleId) {
		this.id = id;
		this.name = name;
		if (responsibleId != null)
			header.responsibles.add(new ResponsibleDef(responsibleId));
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHashValue() {
		return id;
	}

	public ActivityCollection getActivitys() {
		return activities;
	}

	public ActivityDef getActivity(String actDefId) {
		for (ActivityDef a : activities)
			if (a.getID().equals(actDefId))
				return a;
		return null;
	}

	public ProcessHeader getProcessHeader() {
		return header;
	}

	public static class ProcessHeader {
		private final ResponsibleCollection responsibles = new ResponsibleCollection();

		public ResponsibleCollection getResponsibles() {
			return responsibles;
		}
	}
}
