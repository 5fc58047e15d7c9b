// Stand-in for the ERP host: the remote facade that draws a process instance's diagram.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;

import java.util.Map;

public interface IWfProcDiagramEncoderFacade {

	public byte[] getImage(String procInstId) throws BOSException;

	public Map getActBounds(String procInstId) throws BOSException;
}
