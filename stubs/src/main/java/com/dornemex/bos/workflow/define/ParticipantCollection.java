// Stand-in for the ERP host: the participants of a manual activity.
package com.dornemex.bos.workflow.define;

import java.util.ArrayList;

public class ParticipantCollection extends ArrayList<ParticipantDef> {
	private static final long serialVersionUID = 1L;
}
