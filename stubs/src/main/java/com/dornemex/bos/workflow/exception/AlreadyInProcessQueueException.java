// Stand-in for the ERP host: an exception the host raises; ExceptionUtils tells it apart by type.
package com.dornemex.bos.workflow.exception;

public class AlreadyInProcessQueueException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public AlreadyInProcessQueueException(String message) {
		super(message);
	}
}
