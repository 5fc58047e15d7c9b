// Stand-in for the ERP host: the bill already waits in the workflow queue.
package com.dornemex.bos.workflow.exception;

public class AlreadyInProcessQueueException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
