// Stand-in for the ERP host: the remote facade that draws a process instance's diagram.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;

public interface IWfProcDiagramEncoderFacade {

	public byte[] getImage(String procInstId) throws BOSException;
}
