// Stand-in for the ERP host: remote workflow facades. The diagram encoder runs in the context of
// the calling thread.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.metadata.configure.ConfigMDUtil;

public class WfFacadeUtilFactory {

	public static IWfProcDiagramEncoderFacade createRemoteWfProcDiagramEncoder() {
		return procInstId -> new WfProcDiagramEncoder(procInstId, ConfigMDUtil.getContext()).getImageBytes();
	}
}
