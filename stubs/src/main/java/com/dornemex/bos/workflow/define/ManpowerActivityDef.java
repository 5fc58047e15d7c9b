// Stand-in for the ERP host: an activity a person handles; its participant is the step's performer.
package com.dornemex.bos.workflow.define;

public class ManpowerActivityDef extends ActivityDef {

	public ParticipantCollection getParticipants() {
		ParticipantCollection c = new ParticipantCollection();
		if (getPerformerId() != null)
			c.add(new ParticipantDef(getPerformerId()));
		return c;
	}

	public boolean isShowAllEmptyManpowerActivites() {
		return false;
	}

	public boolean canSpecifyNextActivityPerformer() {
		return true;
	}
}
