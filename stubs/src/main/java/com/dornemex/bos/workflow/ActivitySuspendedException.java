// Stand-in for the ERP host: the workflow activity is suspended.
package com.dornemex.bos.workflow;

public class ActivitySuspendedException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
