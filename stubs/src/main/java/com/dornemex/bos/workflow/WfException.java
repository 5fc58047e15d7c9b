// Stand-in for the ERP host: a workflow operation was refused.
package com.dornemex.bos.workflow;

import com.dornemex.bos.BOSException;

public class WfException extends BOSException {
	private static final long serialVersionUID = 1L;

	public WfException(String message) {
		super(message);
	}
}
