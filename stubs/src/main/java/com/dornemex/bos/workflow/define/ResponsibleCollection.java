// Stand-in for the ERP host: the persons responsible for a process definition.
package com.dornemex.bos.workflow.define;

import java.util.ArrayList;

public class ResponsibleCollection extends ArrayList<ResponsibleDef> {
	private static final long serialVersionUID = 1L;
}
