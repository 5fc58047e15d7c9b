// Stand-in for the ERP host: no workflow participant matches.
package com.dornemex.bos.workflow.exception;

public class MissMatchParticipantException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
