/*
 * Finds the workflow process instance tied to a bill through the enactment service created from a
 * stored context, and lets callers require that one exists. Both static factories build a new
 * object holding the given context; getProcInstId prefers a running held instance and otherwise
 * falls back to the newest instance of any state.
 */
package com.dornemex.mbos.apiserver.impl.v100;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.mbos.exception.ExceptionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class WorkflowService_V100 {
	
	private static Logger logger = Logger.getLogger(WorkflowService_V100.class);

	private com.dornemex.bos.Context ctx;
	
	private WorkflowService_V100() {}
	
	public static WorkflowService_V100 getLocalInstance(com.dornemex.bos.Context ctx) {
		WorkflowService_V100 instance = new WorkflowService_V100();
		instance.ctx = ctx;
		return instance;
	}
	
	public static WorkflowService_V100 getInstance(com.dornemex.bos.Context ctx) {
		WorkflowService_V100 instance = new WorkflowService_V100();
		instance.ctx = ctx;
		return instance;
	}
	
	/**
	 * Returns true whenever getProcInstId yields any id, including one from its fallback to ended
	 * instances; a BOSException from the lookup is only logged, so it ends in the same wrapped
	 * exception as a missing id.
	 */
	public boolean checkInWorkflow(Map<String,String> paramMap) throws IOException{
		String billid=paramMap.get("billid");
		String procInstId=null;
		try {
			procInstId=getProcInstId(billid);
		} catch (BOSException e) {
			logger.error(e.getMessage(), e);
		}
			if(procInstId==null){
				BOSException bose=new BOSException("没有正在运行的流程实例！");
				throw new ExceptionUtils(logger).wrapMbosException(bose, ctx);
			}
		return true;
	}
	
	public String getProcInstId(String billId) throws BOSException {
		if (billId == null) {
			return null;
		}
		String procInstId = null;
		IEnactmentService svc = EnactmentServiceFactory.createEnactService(ctx);
		//首先认为单据是有活动流程的
		ProcessInstInfo infos[] = svc.getProcessInstanceByHoldedObjectId(billId);
		if (infos != null && infos.length > 0) {
			procInstId = infos[0].getProcInstId();
			int p=1;
			// Index 0 is the default, so the scan starts at 1 and returns the first later
			// open.running entry; states [done, done, open.running] give index 2, and with none
			// running index 0 is kept.
			for(int n=infos.length; p<n; p++){
				String state = infos[p].getState();
				if ("open.running".equals(state)) {
					procInstId = infos[p].getProcInstId();
					return procInstId;
				}
			}
			return procInstId;
		}
		//如果取不到，说明单据可能活动流程已结束，找到最新的创建的流程实例
		infos = svc.getAllProcessInstancesByBizobjId(billId);
		Date d = null;
		if (infos.length > 0) {
			procInstId = infos[0].getProcInstId();
			d = infos[0].getCreatedTime();
		}
		for (int i=1; i<infos.length; i++) {
			Date tmp = infos[i].getCreatedTime();
			// Only a strictly later time replaces the pick, so ties keep the earlier index;
			// created times 1, 3, 2 give index 1.
			if (tmp.after(d)) {
				d = tmp;
				procInstId = infos[i].getProcInstId();
			}
		}
		return procInstId;
	}

}
