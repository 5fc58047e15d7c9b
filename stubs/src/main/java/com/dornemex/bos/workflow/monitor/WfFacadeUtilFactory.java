// Stand-in for the ERP host: remote workflow facades. The diagram encoder runs in the context of
// the calling thread.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.metadata.configure.ConfigMDUtil;

import java.util.Map;

public class WfFacadeUtilFactory {

	public static IWfProcDiagramEncoderFacade createRemoteWfProcDiagramEncoder() {
		return new IWfProcDiagramEncoderFacade() {
			public byte[] getImage(String procInstId) throws BOSException {
				return new WfProcDiagramEncoder(procInstId, ConfigMDUtil.getContext()).getImageBytes();
			}

			public Map getActBounds(String procInstId) throws BOSException {
				return new WfProcDiagramEncoder(procInstId, ConfigMDUtil.getContext()).getActBounds();
			}
		};
	}
}
