// Stand-in for the ERP host: no workflow assignment matches.
package com.dornemex.bos.workflow.exception;

public class MatchAssignmentException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
