// Stand-in for the ERP host: the activities of a process definition, in order.
package com.dornemex.bos.workflow.define;

import java.util.ArrayList;

public class ActivityCollection extends ArrayList<ActivityDef> {
	private static final long serialVersionUID = 1L;
}
