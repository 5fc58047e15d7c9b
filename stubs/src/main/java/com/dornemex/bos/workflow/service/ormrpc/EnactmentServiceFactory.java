// Stand-in for the ERP host: the workflow enactment service of a context, over the engine that keeps
// its state in the host tables (bos.workflow.WfStore).
package com.dornemex.bos.workflow.service.ormrpc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessDefInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.SubmitAssignResult;
import com.dornemex.bos.workflow.WfException;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.bos.workflow.biz.trans.AssignatePersonsInfo;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.metas.AssignCollection;
import com.dornemex.bos.workflow.metas.AssignInfo;
import com.dornemex.bos.workflow.participant.Person;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnactmentServiceFactory {
	public static final String RUNNING = WfStore.RUNNING;

	public static IEnactmentService createEnactService(final Context ctx) {
		final WfStore store = new WfStore(ctx);
		return new IEnactmentService() {
			public ProcessInstInfo[] getProcessInstanceByHoldedObjectId(String billId) throws BOSException {
				return store.getProcessInsts(billId, true);
			}

			public ProcessInstInfo[] getAllProcessInstancesByBizobjId(String billId) throws BOSException {
				return store.getProcessInsts(billId, false);
			}

			public ProcessInstInfo getProcessInstInfo(String procInstId) throws BOSException {
				return store.getProcessInstInfo(procInstId);
			}

			public ProcessInstInfo getProcessInstInfoByAssign(String assignId) throws BOSException {
				AssignmentInfo a = store.getAssignment(assignId);
				if (a == null)
					throw new WfException("no assignment " + assignId);
				return store.getProcessInstInfo(a.getProcInstId());
			}

			public String getBizObjIdByProcessInstanceId(String procInstId) throws BOSException {
				return store.getProcessInstInfo(procInstId).getBizObjId();
			}

			public ProcessDefInfo getProcessDefInfo(String procDefId) throws BOSException {
				return store.getProcessDefInfo(procDefId);
			}

			public ProcessDef getProcessDefByDefineHashValue(String hashValue) throws BOSException {
				return store.getProcessDef(hashValue);
			}

			public AssignmentInfo getAssignmentById(String assignId) throws BOSException {
				return store.getAssignment(assignId);
			}

			public AssignmentInfo[] getAssignmentByProcInstId(String procInstId) throws BOSException {
				List<AssignmentInfo> l = store.getOpenAssignments("FPROCINSTID=?", procInstId);
				return l.toArray(new AssignmentInfo[l.size()]);
			}

			public AssignmentInfo[] checkAssignmentInfos(String billId, String userId, Object selector)
					throws BOSException {
				List<AssignmentInfo> l = store.getOpenAssignments("FBIZOBJID=? and FPERSONUSERID=?", billId, userId);
				return l.toArray(new AssignmentInfo[l.size()]);
			}

			public void createAndCompleteFiristActivity(String procDefId, Map invokeContext, String userId, Map boMap)
					throws BOSException {
				if (boMap == null || boMap.isEmpty())
					throw new WfException("no business object to start the process on");
				Object billNo = invokeContext == null ? null : invokeContext.get("billNo");
				store.start(procDefId, boMap.keySet().iterator().next().toString(), userId,
						billNo == null ? null : billNo.toString());
			}

			public SubmitAssignResult submitAssignment(Map boMap, String userId, AssignmentInfo assignment)
					throws BOSException {
				if (assignment == null)
					return new SubmitAssignResult(false, "no assignment");
				store.approve(assignment.getAssignmentId(), userId, true, null, null);
				return new SubmitAssignResult(true, null);
			}

			public void unregistProcessBizObj(String billId) throws BOSException {
				for (ProcessInstInfo p : store.getProcessInsts(billId, true))
					store.endProcess(p.getProcInstId(), "closed.aborted");
			}

			public List getPersonsByDefParticipants(String procDefHash, String actDefId, List participants,
					String userId) throws BOSException {
				List<Person> persons = new ArrayList<Person>();
				for (Object p : participants) {
					IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FPERSONID, FNAME_L2 from T_PM_USER where FID=?",
							new Object[] { p });
					try {
						while (rs.next())
							persons.add(new Person(rs.getString(1), rs.getString(2), rs.getString(3)));
					} catch (SQLException e) {
						throw new BOSException(e);
					}
				}
				return persons;
			}

			public List getPersonsByDefParticipants(String procDefHash, String actDefId, List participants,
					String userId, IObjectValue bill) throws BOSException {
				return getPersonsByDefParticipants(procDefHash, actDefId, participants, userId);
			}

			public AssignatePersonsInfo checkPostActivitiesPersonsResult(IObjectValue bill, String userId, Object a,
					Object b, Object c) throws BOSException {
				Object id = bill == null ? null : bill.get("id");
				ProcessInstInfo[] running = id == null ? new ProcessInstInfo[0] : store.getProcessInsts(id.toString(), true);
				if (running.length > 0) // the bill's running process, else the definition of its type
					return new AssignatePersonsInfo(running[0].getProcDefId(), true);
				String type = null;
				if (id != null)
					type = BOSUuid.read(id.toString()).getType().toString();
				IRowSet rs = DbUtil.executeQuery(ctx, "select FPROCDEFID from T_WFR_PROCDEF where FBILLBOSTYPE=?",
						new Object[] { type });
				try {
					return rs.next() ? new AssignatePersonsInfo(rs.getString(1), true) : null;
				} catch (SQLException e) {
					throw new BOSException(e);
				}
			}
		
			public AssignCollection getAssignInfoCollection(String oql) throws BOSException {
				Matcher m = Pattern.compile("bizobjid\\s*=\\s*'((?:[^']|'')*)'", Pattern.CASE_INSENSITIVE).matcher(oql);
				if (!m.find())
					throw new WfException("no bizobjid condition in " + oql);
				String billId = m.group(1).replace("''", "'");
				AssignCollection c = new AssignCollection();
				for (AssignmentInfo a : store.getOpenAssignments("FBIZOBJID=?", billId))
					c.add(new AssignInfo(a.getAssignmentId(), a.getProcInstId()));
				for (AssignmentInfo a : store.getHandledAssignments("FBIZOBJID=?", billId))
					c.add(new AssignInfo(a.getAssignmentId(), a.getProcInstId()));
				return c;
			}

			public ProcessInstInfo[] getProcessInstInfos(String[] procInstIds) throws BOSException {
				ProcessInstInfo[] p = new ProcessInstInfo[procInstIds.length];
				for (int i = 0; i < p.length; i++)
					p[i] = store.getProcessInstInfo(procInstIds[i]);
				return p;
			}
		};
	}
}
