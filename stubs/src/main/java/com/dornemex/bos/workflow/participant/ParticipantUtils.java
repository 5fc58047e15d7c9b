// Stand-in for the ERP host: the key under which a designated performer of an activity is passed.
package com.dornemex.bos.workflow.participant;

import com.dornemex.bos.workflow.define.ManpowerActivityDef;

public class ParticipantUtils {

	public static String createDesignatePerformerKey(ManpowerActivityDef act) {
		return "designatePerformer_" + act.getID();
	}
}
