// Stand-in for the ERP host: the tip of an activity in the process diagram: its name and handlers.
package com.dornemex.bos.workflow.monitor.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.bos.workflow.define.ActivityDef;

public class WfMonitorImageUIFacade {
	private final Context ctx;

	public WfMonitorImageUIFacade(Context ctx) {
		this.ctx = ctx;
	}

	public String getActTips(String procInstId, String actDefId, String performers) throws BOSException {
		WfStore store = new WfStore(ctx);
		ActivityDef a = store.getProcessDef(store.getProcessInstInfo(procInstId).getProcDefId()).getActivity(actDefId);
		return (a == null ? actDefId : a.getName()) + (performers == null || performers.isEmpty() ? "" : ": " + performers);
	}
}
