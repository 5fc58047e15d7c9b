// Stand-in for the ERP host: the workflow engine. It keeps all its state in the host tables that
// the program's SQL reads: definitions (T_WFR_PROCDEF, T_WFR_ACTDEF), instances (T_WFR_PROCINST,
// T_WFR_ACTINST), open and handled assignments (T_WFR_ASSIGN, T_WFR_ASSIGNDETAIL, T_BAS_ASSIGNREAD),
// opinions (T_BAS_OPTION), approvals (T_BAS_MULTIAPPROVE) and messages (T_BAS_MESSAGE). A process
// runs its activities one after the other in FSEQ order; each manual activity is assigned to its
// performer.
package com.dornemex.bos.workflow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ManpowerActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.define.extended.ApproveActivityDef;
import com.dornemex.bos.workflow.define.extended.ManualDecisionActivityDef;
import com.dornemex.bos.workflow.metas.OptionType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class WfStore {
	public static final String RUNNING = "open.running";
	private static final String PROCINST_COLS = "FPROCINSTID, FPROCDEFNAME_L2, FSTATE, FPROCDEFID, FINITIATORID,"
			+ " FINITIATORNAME_L2, FPARENTPROCINSTID, FHOLDEDOBJECTID, FCREATEDTIME, FPROCINSTTOPIC_L2";
	private static final String ASSIGN_COLS = "FASSIGNID, FPROCINSTID, FACTINSTID, FACTDEFID, FACTDEFNAME_L2,"
			+ " FPERSONUSERID, FPERSONUSERNAME_L2, FBIZFUNCTION, FBIZOBJID, FBILLENTITY, FSUBJECT_L2, FCREATEDTIME,"
			+ " FSTATE, FISSENDMSG, FISSUPPORTMOBILE";
	private final Context ctx;

	public WfStore(Context ctx) {
		this.ctx = ctx;
	}

	/** A new id: 22 characters of a random uuid and a suffix naming the kind of object. */
	public static String newId(String suffix) {
		UUID u = UUID.randomUUID();
		byte[] b = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
				.array();
		return Base64.getEncoder().withoutPadding().encodeToString(b).replace('/', '_').replace('+', '-') + suffix;
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private IRowSet query(String sql, Object... params) throws BOSException {
		return DbUtil.executeQuery(ctx, sql, params);
	}

	private void exec(String sql, Object... params) throws BOSException {
		DbUtil.execute(ctx, sql, params);
	}

	private String one(String sql, Object... params) throws BOSException {
		IRowSet rs = query(sql, params);
		try {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	public String getUserName(String userId) throws BOSException {
		return one("select FNAME_L2 from T_PM_USER where FID=?", userId);
	}

	// ---- definitions

	public ProcessDefInfo getProcessDefInfo(String procDefId) throws BOSException {
		IRowSet rs = query("select FPROCDEFID, FNAME_L2, FPROCCODE, FBILLBOSTYPE from T_WFR_PROCDEF where FPROCDEFID=?",
				procDefId);
		try {
			if (!rs.next())
				throw new WfException("no process definition " + procDefId);
			return new ProcessDefInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	public ProcessDef getProcessDef(String procDefId) throws BOSException {
		IRowSet rs = query("select FPROCDEFID, FNAME_L2, FRESPONSIBLEID from T_WFR_PROCDEF where FPROCDEFID=?",
				procDefId);
		try {
			if (!rs.next())
				throw new WfException("no process definition " + procDefId);
			ProcessDef def = new ProcessDef(rs.getString(1), rs.getString(2), rs.getString(3));
			rs = query("select FACTDEFID, FNAME_L2, FSEQ, FTYPE, FPERFORMERID from T_WFR_ACTDEF where FPROCDEFID=?"
					+ " order by FSEQ", procDefId);
			while (rs.next()) {
				String type = rs.getString(4);
				ActivityDef a = "approve".equals(type) ? new ApproveActivityDef()
						: "decision".equals(type) ? new ManualDecisionActivityDef() : new ManpowerActivityDef();
				a.init(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getString(5), def);
				def.getActivitys().add(a);
			}
			return def;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	// ---- instances

	private ProcessInstInfo[] procInsts(String where, Object... params) throws BOSException {
		IRowSet rs = query("select " + PROCINST_COLS + " from T_WFR_PROCINST where " + where
				+ " order by FCREATEDTIME desc", params);
		List<ProcessInstInfo> list = new ArrayList<ProcessInstInfo>();
		try {
			while (rs.next()) {
				ProcessInstInfo p = new ProcessInstInfo(rs.getString(1), rs.getString(2), rs.getString(3));
				p.fill(rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8),
						rs.getTimestamp(9), rs.getString(10));
				list.add(p);
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return list.toArray(new ProcessInstInfo[list.size()]);
	}

	public ProcessInstInfo getProcessInstInfo(String procInstId) throws BOSException {
		ProcessInstInfo[] p = procInsts("FPROCINSTID=?", procInstId);
		if (p.length == 0)
			throw new WfException("no process instance " + procInstId);
		return p[0];
	}

	/** The process instances of a bill; only the running ones, or all. */
	public ProcessInstInfo[] getProcessInsts(String billId, boolean runningOnly) throws BOSException {
		return runningOnly ? procInsts("FHOLDEDOBJECTID=? and FSTATE like 'open.%'", billId)
				: procInsts("FHOLDEDOBJECTID=?", billId);
	}

	// ---- assignments

	private List<AssignmentInfo> assigns(String table, String where, Object... params) throws BOSException {
		IRowSet rs = query("select " + ASSIGN_COLS + (table.endsWith("DETAIL") ? ", FENDTIME" : ", null") + " from "
				+ table + " where " + where + " order by FCREATEDTIME", params);
		List<AssignmentInfo> list = new ArrayList<AssignmentInfo>();
		try {
			while (rs.next()) {
				AssignmentInfo a = new AssignmentInfo();
				a.assignmentId = rs.getString(1);
				a.procInstId = rs.getString(2);
				a.actInstId = rs.getString(3);
				a.actDefId = rs.getString(4);
				a.actDefName = rs.getString(5);
				a.personUserId = rs.getString(6);
				a.personUserName = rs.getString(7);
				a.bizFunction = rs.getString(8);
				a.bizObjId = rs.getString(9);
				a.subject = rs.getString(11);
				a.createdTime = rs.getTimestamp(12);
				a.state = rs.getInt(13);
				a.endTime = rs.getTimestamp(16);
				list.add(a);
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return list;
	}

	/** An open or handled assignment; null when there is none. */
	public AssignmentInfo getAssignment(String assignId) throws BOSException {
		List<AssignmentInfo> a = assigns("T_WFR_ASSIGN", "FASSIGNID=?", assignId);
		if (a.isEmpty())
			a = assigns("T_WFR_ASSIGNDETAIL", "FASSIGNID=?", assignId);
		return a.isEmpty() ? null : a.get(0);
	}

	public List<AssignmentInfo> getOpenAssignments(String where, Object... params) throws BOSException {
		return assigns("T_WFR_ASSIGN", where, params);
	}

	public List<AssignmentInfo> getHandledAssignments(String where, Object... params) throws BOSException {
		return assigns("T_WFR_ASSIGNDETAIL", where, params);
	}

	/** The caller's open assignment; refuses one that is handled or someone else's. */
	public AssignmentInfo getOpenAssignment(String assignId, String userId) throws BOSException {
		AssignmentInfo a = getAssignment(assignId);
		if (a == null)
			throw new WfException("no assignment " + assignId);
		if (!a.isOpen())
			throw new WfException("the assignment is already handled");
		if (userId != null && !userId.equals(a.personUserId))
			throw new WfException("the assignment belongs to another user");
		return a;
	}

	// ---- running a process

	/** Starts the process on the bill and opens its first activity; the process instance id. */
	public String start(String procDefId, String billId, String userId, String billNo) throws BOSException {
		if (getProcessInsts(billId, true).length > 0)
			throw new WfException("the bill is already in a running process");
		ProcessDefInfo info = getProcessDefInfo(procDefId);
		ProcessDef def = getProcessDef(procDefId);
		if (def.getActivitys().isEmpty())
			throw new WfException("the process has no activity");
		String procInstId = newId("WFPCINST");
		String name = info.getProcDefName(null);
		String topic = name + " " + (billNo == null ? billId : billNo);
		Timestamp t = now();
		exec("insert into T_WFR_PROCINST (FPROCINSTID, FPROCDEFNAME, FHOLDEDOBJECTID, FSTATE, FCREATEDTIME, FPROCDEFID,"
				+ " FPROCDEFNAME_L2, FPROCINSTTOPIC_L2, FINITIATORID, FINITIATORNAME_L2, FLASTSTATETIME)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)", procInstId, name, billId, RUNNING, t, procDefId, name, topic,
				userId, getUserName(userId), t);
		openActivity(procInstId, def.getActivitys().get(0), userId, null);
		return procInstId;
	}

	/** Opens an activity of a process: its instance and the assignment of its performer (or of the given user). */
	public String openActivity(String procInstId, ActivityDef act, String senderId, String performerId)
			throws BOSException {
		ProcessInstInfo p = getProcessInstInfo(procInstId);
		String actInstId = newId("WFACTINST");
		exec("insert into T_WFR_ACTINST (FACTINSTID, FPROCINSTID, FACTDEFID, FACTDEFNAME_L2, FSTATE, FCREATEDTIME)"
				+ " values (?,?,?,?,?,?)", actInstId, procInstId, act.getID(), act.getName(), RUNNING, now());
		assign(p, actInstId, act.getID(), act.getName(), performerId != null ? performerId : act.getPerformerId(),
				act instanceof ManualDecisionActivityDef ? "ManualDecisionUIFunction" : "MultiApproveUIFunction",
				senderId);
		return actInstId;
	}

	/** A new open assignment of an activity instance for a user; its id. */
	public String assign(ProcessInstInfo p, String actInstId, String actDefId, String actDefName, String userId,
			String bizFunction, String senderId) throws BOSException {
		if (getUserName(userId) == null)
			throw new WfException("no user " + userId);
		String assignId = newId("WFASSIGN");
		exec("insert into T_WFR_ASSIGN (" + ASSIGN_COLS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,1,1,1)", assignId,
				p.getProcInstId(), actInstId, actDefId, actDefName, userId, getUserName(userId), bizFunction,
				p.getBizObjId(), billEntity(p.getBizObjId()), p.getMeta().getProcInstTopic(), now());
		exec("insert into T_BAS_ASSIGNREAD (FASSIGNID, FSENDERID, FSENDER_L2) values (?,?,?)", assignId, senderId,
				getUserName(senderId));
		return assignId;
	}

	private String billEntity(String billId) throws BOSException {
		try {
			String type = BOSUuid.read(billId).getType().toString();
			String name = one("select FFULLNAME from T_MD_ENTITY where FBOSTYPE=?", type);
			return name == null ? type : name;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Moves an open assignment to the handled ones with the given state (4, 8 or 16). */
	public void closeAssignment(String assignId, int state) throws BOSException {
		exec("insert into T_WFR_ASSIGNDETAIL (" + ASSIGN_COLS + ", FENDTIME) select FASSIGNID, FPROCINSTID,"
				+ " FACTINSTID, FACTDEFID, FACTDEFNAME_L2, FPERSONUSERID, FPERSONUSERNAME_L2, FBIZFUNCTION, FBIZOBJID,"
				+ " FBILLENTITY, FSUBJECT_L2, FCREATEDTIME, ?, FISSENDMSG, FISSUPPORTMOBILE, ? from T_WFR_ASSIGN"
				+ " where FASSIGNID=?", state, now(), assignId);
		exec("delete from T_WFR_ASSIGN where FASSIGNID=?", assignId);
	}

	/** Writes a handling opinion; its id. */
	public String option(String actInstId, String assignId, OptionType type, String creatorId, String nextUserId,
			String nextAssignId, String opinion) throws BOSException {
		String id = newId("OPTION");
		exec("insert into T_BAS_OPTION (FID, FACTINSTID, FASSIGNMENTID, FTYPE, FCREATORID, FNEXTHANDLERPERSONID,"
				+ " FNEXTASSIGNID, FOPINION_L2, FCREATETIME, FBILLID, FPERSONID) values (?,?,?,?,?,?,?,?,?,"
				+ " (select FHOLDEDOBJECTID from T_WFR_ACTINST a, T_WFR_PROCINST p where a.FPROCINSTID=p.FPROCINSTID"
				+ " and a.FACTINSTID=?), (select FPERSONID from T_PM_USER where FID=?))", id, actInstId, assignId,
				type.getValue(), creatorId, nextUserId, nextAssignId, opinion, now(), actInstId, creatorId);
		return id;
	}

	/**
	 * Approves (or disapproves) the caller's open assignment: records the approval, completes the
	 * assignment and, when the activity has no other open assignment, goes on to the next activity
	 * or completes the process. A disapproval ends the process as aborted.
	 */
	public void approve(String assignId, String userId, boolean pass, String opinion, String handlerContent)
			throws BOSException {
		AssignmentInfo a = getOpenAssignment(assignId, userId);
		exec("insert into T_BAS_MULTIAPPROVE (FID, FASSIGNMENTID, FCREATORID, FCREATETIME, FOPINION_L2,"
				+ " FHANDLERCONTENT, FBILLID, FISPASS, FSTATUS, FPOSITIONNAME_L2) values (?,?,?,?,?,?,?,?,1,"
				+ " (select top 1 pos.FNAME_L2 from T_ORG_POSITION pos, T_ORG_POSITIONMEMBER m, T_PM_USER u"
				+ " where m.FPOSITIONID=pos.FID and m.FISPRIMARY=1 and m.FPERSONID=u.FPERSONID and u.FID=?))",
				newId("MULTIAPP"), assignId, userId, now(), opinion, handlerContent, a.bizObjId,
				String.valueOf(pass), userId);
		closeAssignment(assignId, 16);
		if (!pass) {
			endProcess(a.procInstId, "closed.aborted");
			return;
		}
		if (!getOpenAssignments("FACTINSTID=?", a.actInstId).isEmpty())
			return;
		closeActInst(a.actInstId, "closed.completed");
		ProcessInstInfo p = getProcessInstInfo(a.procInstId);
		ProcessDef def = getProcessDef(p.getProcDefId());
		ActivityDef next = null;
		ActivityDef cur = def.getActivity(a.actDefId);
		for (ActivityDef d : def.getActivitys())
			if (cur != null && d.getSeq() > cur.getSeq()) {
				next = d;
				break;
			}
		if (next == null)
			endProcess(a.procInstId, "closed.completed");
		else
			openActivity(a.procInstId, next, userId, null);
	}

	private void closeActInst(String actInstId, String state) throws BOSException {
		exec("update T_WFR_ACTINST set FSTATE=?, FCOMLETETIME=? where FACTINSTID=?", state, now(), actInstId);
	}

	/** Ends a process: its open assignments are cancelled, its running activities closed. */
	public void endProcess(String procInstId, String state) throws BOSException {
		for (AssignmentInfo o : getOpenAssignments("FPROCINSTID=?", procInstId))
			closeAssignment(o.assignmentId, 4);
		exec("update T_WFR_ACTINST set FSTATE=?, FCOMLETETIME=? where FPROCINSTID=? and FSTATE=?",
				"closed.aborted", now(), procInstId, RUNNING);
		exec("update T_WFR_PROCINST set FSTATE=?, FLASTSTATETIME=? where FPROCINSTID=?", state, now(), procInstId);
	}

	/** Passes the caller's open assignment on to another user; the new assignment's id. */
	public String deliver(String assignId, String userId, String toUserId, String opinion) throws BOSException {
		AssignmentInfo a = getOpenAssignment(assignId, userId);
		ProcessInstInfo p = getProcessInstInfo(a.procInstId);
		String next = assign(p, a.actInstId, a.actDefId, a.actDefName, toUserId, a.bizFunction, userId);
		closeAssignment(assignId, 8);
		option(a.actInstId, assignId, OptionType.DELIVER, userId, toUserId, next, opinion);
		return next;
	}

	/** Adds users to the activity of the caller's open assignment; their new assignment ids. */
	public List<String> addApprovers(String assignId, String userId, List<String> userIds, String opinion)
			throws BOSException {
		AssignmentInfo a = getOpenAssignment(assignId, userId);
		ProcessInstInfo p = getProcessInstInfo(a.procInstId);
		List<String> ids = new ArrayList<String>();
		for (String u : userIds) {
			String next = assign(p, a.actInstId, a.actDefId, a.actDefName, u, a.bizFunction, userId);
			option(a.actInstId, assignId, OptionType.ADDSIGN, userId, u, next, opinion);
			ids.add(next);
		}
		return ids;
	}

	/**
	 * Sends the process from the caller's open assignment to another activity of its definition:
	 * back (kick back) or anywhere (jump). The activity's open assignments are cancelled.
	 */
	public String moveTo(String assignId, String userId, String actDefId, OptionType type, String opinion)
			throws BOSException {
		AssignmentInfo a = getOpenAssignment(assignId, userId);
		ProcessInstInfo p = getProcessInstInfo(a.procInstId);
		ActivityDef target = getProcessDef(p.getProcDefId()).getActivity(actDefId);
		if (target == null)
			throw new WfException("no activity " + actDefId + " in the process");
		for (AssignmentInfo o : getOpenAssignments("FACTINSTID=?", a.actInstId))
			closeAssignment(o.assignmentId, 4);
		closeActInst(a.actInstId, "closed.aborted");
		String performer = target.getPerformerId();
		if (type == OptionType.KICKBACK) {
			List<AssignmentInfo> done = getHandledAssignments("FPROCINSTID=? and FACTDEFID=? and FSTATE=16",
					a.procInstId, actDefId);
			if (!done.isEmpty())
				performer = done.get(done.size() - 1).personUserId;
		}
		String actInstId = openActivity(a.procInstId, target, userId, performer);
		String next = getOpenAssignments("FACTINSTID=?", actInstId).get(0).assignmentId;
		option(a.actInstId, assignId, type, userId, performer, next, opinion);
		return next;
	}

	/**
	 * Takes back the caller's completed assignment while the activity after it is still untouched
	 * (its assignments not accepted): those are cancelled and the caller gets the activity again.
	 */
	public String takeBack(String assignId, String userId) throws BOSException {
		AssignmentInfo a = getAssignment(assignId);
		if (a == null || a.state != 16 || !userId.equals(a.personUserId))
			throw new WfException("only a completed assignment of the handler can be taken back");
		ProcessInstInfo p = getProcessInstInfo(a.procInstId);
		if (!p.getState().startsWith("open"))
			throw new WfException("the process is finished");
		List<AssignmentInfo> later = getOpenAssignments("FPROCINSTID=? and FCREATEDTIME>=?", a.procInstId, a.endTime);
		if (later.isEmpty())
			throw new WfException("nothing to take back");
		for (AssignmentInfo o : later)
			if (o.state != 1)
				throw new WfException("the next handler has already taken the assignment");
		for (AssignmentInfo o : later) {
			closeAssignment(o.assignmentId, 4);
			closeActInst(o.actInstId, "closed.aborted");
		}
		ActivityDef act = getProcessDef(p.getProcDefId()).getActivity(a.actDefId);
		String actInstId = openActivity(a.procInstId, act, userId, userId);
		String next = getOpenAssignments("FACTINSTID=?", actInstId).get(0).assignmentId;
		option(a.actInstId, assignId, OptionType.TAKEBACK, userId, userId, next, null);
		return next;
	}

	/** Marks an open assignment as accepted (read) by its handler. */
	public void accept(String assignId) throws BOSException {
		exec("update T_WFR_ASSIGN set FSTATE=2 where FASSIGNID=? and FSTATE=1", assignId);
	}
}
