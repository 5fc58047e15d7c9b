// Stand-in for the ERP host: the bill is already handed to a workflow.
package com.dornemex.bos.workflow.exception;

public class AlreadyTransferMethodToWfTransactionManageException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
