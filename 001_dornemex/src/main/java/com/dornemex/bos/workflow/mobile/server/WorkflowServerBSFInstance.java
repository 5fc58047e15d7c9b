package com.dornemex.bos.workflow.mobile.server;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.Context;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.util.HashMap;
import java.util.Map;

/**
 * Workflow services of a signed-in user. The batch approval is not joined to the workflow service
 * yet and refuses.
 */
public class WorkflowServerBSFInstance {
	private final Context ctx;

	private WorkflowServerBSFInstance(Context ctx) {
		this.ctx = ctx;
	}

	public static WorkflowServerBSFInstance getInstance(Context ctx) {
		return new WorkflowServerBSFInstance(ctx);
	}

	public HashMap<String, Object> batchDealTodo(Map<String, Object> params) {
		throw new MBosException(ErrorCode.Other_Unknow, "batch approval is not available");
	}

	public HashMap<String, Object> batchDealTodoFromFlowCenter(JSONArray bizIds) {
		throw new MBosException(ErrorCode.Other_Unknow, "batch approval is not available");
	}
}
