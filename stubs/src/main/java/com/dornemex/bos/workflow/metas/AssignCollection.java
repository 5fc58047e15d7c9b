// Stand-in for the ERP host: assignments as business objects.
package com.dornemex.bos.workflow.metas;

import java.util.ArrayList;

public class AssignCollection extends ArrayList<AssignInfo> {
	private static final long serialVersionUID = 1L;
}
