package com.dornemex.bos.workflow.mobile.server;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.util.log.WorkflowLogContants;
import com.dornemex.mbos.util.log.WorkflowLogUtils;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Workflow services of a signed-in user: attachments of bills in a flow and the batch approval of
 * to-do items (the XT to-do messages' source ids, or the flow center's business ids: assignment
 * ids, or bill ids whose open assignment of the user is meant).
 */
public class WorkflowServerBSFInstance {
	private static final Logger logger = Logger.getLogger(WorkflowServerBSFInstance.class);
	private final Context ctx;

	private WorkflowServerBSFInstance(Context ctx) {
		this.ctx = ctx;
	}

	public static WorkflowServerBSFInstance getInstance(Context ctx) {
		return new WorkflowServerBSFInstance(ctx);
	}

	/** The content of an attachment (T_BAS_ATTACHMENT); null when there is none. */
	public byte[] getAttachmentAsBytes(String id, String type) throws BOSException, SQLException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FFILE from T_BAS_ATTACHMENT where FID=?", new Object[] { id });
		if (!rs.next())
			return null;
		Object file = rs.getObject(1);
		return file instanceof Blob ? ((Blob) file).getBytes(1, (int) ((Blob) file).length()) : (byte[]) file;
	}

	/**
	 * Agrees to each to-do of batchDealParam.sourceIds with the opinion batchDealParam.opinion
	 * ("同意" when empty). The result names the handled and the failed ids.
	 */
	public HashMap<String, Object> batchDealTodo(Map<String, Object> params) {
		Map<?, ?> deal = (Map<?, ?>) params.get("batchDealParam");
		List<Object> ids = deal == null || deal.get("sourceIds") == null ? new ArrayList<Object>()
				: new ArrayList<Object>((List<?>) deal.get("sourceIds"));
		Object opinion = deal == null ? null : deal.get("opinion");
		return agree(ids, opinion == null || "".equals(opinion) ? "同意" : opinion.toString());
	}

	public HashMap<String, Object> batchDealTodoFromFlowCenter(JSONArray bizIds) {
		return agree(bizIds == null ? new ArrayList<Object>() : new ArrayList<Object>(bizIds), "同意");
	}

	private HashMap<String, Object> agree(List<Object> ids, String opinion) {
		String userId = ctx.getCaller().toString();
		WfStore store = new WfStore(ctx);
		List<String> done = new ArrayList<String>();
		Map<String, String> failed = new HashMap<String, String>();
		for (Object o : ids) {
			String id = String.valueOf(o);
			try {
				String assignId = id;
				if (store.getAssignment(id) == null) {
					List<AssignmentInfo> open = store.getOpenAssignments("FBIZOBJID=? and FPERSONUSERID=?", id, userId);
					if (!open.isEmpty())
						assignId = open.get(0).getAssignmentId();
				}
				com.dornemex.bos.dao.IObjectPK log = WorkflowLogUtils.beginLog(ctx, assignId, WorkflowLogContants.WF_BATCHAGREE);
				store.approve(assignId, userId, true, opinion, null);
				WorkflowLogUtils.endLog(ctx, log);
				done.add(id);
			} catch (Exception e) {
				logger.error("batch approval of " + id + " failed", e);
				failed.put(id, e.getMessage());
			}
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("success", failed.isEmpty());
		result.put("dealIds", done);
		result.put("failIds", failed);
		return result;
	}
}
