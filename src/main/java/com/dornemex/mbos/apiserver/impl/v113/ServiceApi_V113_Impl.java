/*
 * Serves the mobile approval's workflow calls: to-do and done lists, approving, passing bills on
 * for reading, forwarding and countersigning, sending back and jumping, aborting, history,
 * signatures, people and bill data. Each public call reads its string parameters through arg,
 * need, intArg or listArg. It then works through a fresh WfStore over the current context, direct
 * SQL, or the metadata of the bill's entity, and returns the answer as a JsonBuilder success
 * result. Any failure goes through wrap, so callers get an MBosException. Calls that change an
 * assignment run inside logged, which opens a workflow log entry before the change and closes it
 * after.
 */
package com.dornemex.mbos.apiserver.impl.v113;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.LinkPropertyInfo;
import com.dornemex.bos.metadata.entity.PropertyInfo;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.WfException;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ManpowerActivityDef;
import com.dornemex.bos.workflow.define.ParticipantDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.metas.OptionType;
import com.dornemex.bos.workflow.metas.WfAssignmentState;
import com.dornemex.bos.workflow.mobile.server.ApproveHisHelperNew;
import com.dornemex.bos.workflow.mobile.server.JumpPermissionUtil;
import com.dornemex.bos.workflow.mobile.server.WorkflowServerBSFInstance;
import com.dornemex.bos.workflow.participant.ParticipantUtils;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.pa.api.YZJInvokeUtil;
import com.dornemex.lightapp.xt.YZJUrlContants;
import com.dornemex.mbos.api.ServiceApi_V113;
import com.dornemex.mbos.apiserver.impl.v112.ServiceApi_V112_Impl;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.JsonBuilder;
import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.util.log.WorkflowLogContants;
import com.dornemex.mbos.util.log.WorkflowLogUtils;
import com.dornemex.mbos.utils.HttpsUtils;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Link 1.13 of the API chain (missing from the first commit): the workflow calls of the mobile
 * approval (to-do and done lists, approving, passing on, forwarding, sending back, jumping,
 * history, signatures, people and bill data), over the host's workflow engine and the SQL of
 * SQLContants. Calls that find a mistake in their parameters (a missing one, someone else's or a
 * handled to-do) answer with an error.
 */
public class ServiceApi_V113_Impl extends ServiceApi_V112_Impl implements ServiceApi_V113 {

    /**
     * Logger handed to ExceptionUtils whenever wrap converts a non-MBos exception.
     */
    private Logger logger = Logger.getLogger(ServiceApi_V113_Impl.class);

    @Override
    public String getVersion() {
        return "1.13";
    }

    // ---- helpers of the workflow calls

    private static final String LIST_TYPES = "todo,havedo,myhavedo,mydoing";

    /**
     * The session caller's id as text; every query and engine call that filters by user or acts
     * for a user uses this value.
     */
    private String userId() {
        return getContext().getCaller().toString();
    }

    /**
     * Raw map value run through StringUtils.decode; a missing key gives null rather than an
     * exception, so optional parameters use this directly.
     */
    private static String arg(Map<String, String> param, String name) {
        String v = param.get(name);
        return v == null ? null : StringUtils.decode(v);
    }

    /** The named parameter; a missing one is the caller's mistake. */
    private String need(Map<String, String> param, String name) {
        // An empty value counts as missing as well as an absent key.
        String v = arg(param, name);
        if (StringUtils.isEmpty(v)) {
            // The exception is wrapped here, so calls outside a try block still throw an
            // MBosException, and a surrounding wrap returns it unchanged.
            throw wrap(new WfException("missing parameter: " + name));
        }
        return v;
    }

    /**
     * Falls back to dflt when the value is missing or empty; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which the callers' catch blocks wrap.
     */
    private static int intArg(Map<String, String> param, String name, int dflt) {
        String v = arg(param, name);
        return StringUtils.isEmpty(v) ? dflt : Integer.parseInt(v);
    }

    /**
     * Splits a comma-separated value and drops blank pieces, so "a, ,b" gives [a, b] and "," gives
     * an empty list; a missing or empty value throws through need.
     */
    private List<String> listArg(Map<String, String> param, String name) {
        List<String> l = new ArrayList<String>();
        for (String s : need(param, name).split(",")) {
            if (s.trim().length() > 0) {
                l.add(s.trim());
            }
        }
        return l;
    }

    /**
     * Passes an MBosException through unchanged, so errors raised by need are not wrapped twice;
     * anything else is converted by ExceptionUtils with the current context.
     */
    private MBosException wrap(Exception e) {
        if (e instanceof MBosException) {
            return (MBosException) e;
        }
        return new ExceptionUtils(logger).wrapMbosException(e, getContext());
    }

    /**
     * Builds a new WfStore on each call; it holds no state of its own, and a method may call it
     * several times.
     */
    private WfStore store() {
        return new WfStore(getContext());
    }

    /** Rows of a query as maps of lower-case column name to value. */
    private List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        // Runs the query with positional parameters and copies every row before returning, so
        // callers get plain maps and never see the row set.
        IRowSet rs = DbUtil.executeQuery(getContext(), sql, params);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (int i = 1; i <= n; i++) {
                Object v = rs.getObject(i);
                // Keys are lower-cased column labels, so an alias written "idStr" is read back as
                // "idstr"; Date values become "yyyy-MM-dd HH:mm:ss" text through time.
                m.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), v instanceof Date ? time(v) : v);
            }
            list.add(m);
        }
        return list;
    }

    /**
     * SimpleDateFormat is not thread-safe, and this single instance is shared by all requests;
     * time therefore locks on it.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String time(Object v) {
        synchronized (TIME) {
            return TIME.format(v);
        }
    }

    /**
     * Returns the first column of the first row as text, and "0" when the query returns no row, so
     * count queries always give a value.
     */
    private String count(String sql, Object... params) throws Exception {
        IRowSet rs = DbUtil.executeQuery(getContext(), sql, params);
        return rs.next() ? rs.getString(1) : "0";
    }

    /** An open assignment of the caller with its process (what the approval page starts from). */
    private Map<String, Object> assignMap(AssignmentInfo a) throws Exception {
        // Insertion order is kept in the map, so the JSON keys appear in this order; the state is
        // the name of the WfAssignmentState enum for the stored code.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("assignId", a.getAssignmentId());
        m.put("procInstId", a.getProcInstId());
        m.put("actInstId", a.getActInstId());
        m.put("actDefId", a.getActDefId());
        m.put("actDefName", a.getActDefName());
        m.put("billId", a.getBizObjId());
        m.put("subject", a.getSubject());
        m.put("bizFunction", a.getBizFunction());
        m.put("state", String.valueOf(WfAssignmentState.getEnum(a.getState())));
        m.put("createdTime", a.getCreatedTime() == null ? null : time(a.getCreatedTime()));
        return m;
    }

    /** The activity that follows the assignment's, or null at the last one. */
    private ActivityDef nextActivity(AssignmentInfo a) throws Exception {
        // Loads the process definition through the instance's definition id, then takes the first
        // activity, in getActivitys order, whose seq is greater than the current one.
        ProcessDef def = store().getProcessDef(store().getProcessInstInfo(a.getProcInstId()).getProcDefId());
        ActivityDef cur = def.getActivity(a.getActDefId());
        for (ActivityDef d : def.getActivitys()) {
            // If the current activity is not found in the definition, cur is null and the loop
            // finds nothing, so the result is null, the same as at the last step.
            if (cur != null && d.getSeq() > cur.getSeq()) {
                return d;
            }
        }
        return null;
    }

    /**
     * With before false, every activity except the current one is listed, which is the jump list;
     * with before true, activities with a larger seq are also skipped, leaving earlier ones and
     * any with an equal seq, which is the send-back list.
     */
    private List<Map<String, Object>> activities(AssignmentInfo a, boolean before) throws Exception {
        ProcessDef def = store().getProcessDef(store().getProcessInstInfo(a.getProcInstId()).getProcDefId());
        ActivityDef cur = def.getActivity(a.getActDefId());
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (ActivityDef d : def.getActivitys()) {
            // d == cur compares references, so the current activity is skipped only when
            // getActivity returned the same object that getActivitys lists.
            if (d == cur || (before && d.getSeq() > cur.getSeq())) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("actDefId", d.getID());
            m.put("actDefName", d.getName());
            m.put("actType", JumpPermissionUtil.convertActType(d));
            l.add(m);
        }
        return l;
    }

    private List<Map<String, Object>> persons(ActivityDef act) throws Exception {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        // Only manual activities have participants; any other activity type gives an empty list.
        if (act instanceof ManpowerActivityDef) {
            for (ParticipantDef p : ((ManpowerActivityDef) act).getParticipants()) {
                // Each participant id is looked up as a T_PM_USER id, so an id that matches no
                // user adds no row, and the list holds one row per match.
                l.addAll(rows("select u.FID userid, u.FNUMBER number, u.FNAME_L2 name, u.FPERSONID personid"
                        + " from T_PM_USER u where u.FID=?", p.getID()));
            }
        }
        return l;
    }

    /**
     * isEnd is true when nextActivity found nothing; the remaining keys are present only when a
     * next step exists.
     */
    private Map<String, Object> nextInfo(AssignmentInfo a) throws Exception {
        ActivityDef next = nextActivity(a);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("isEnd", next == null);
        if (next != null) {
            m.put("actDefId", next.getID());
            m.put("actDefName", next.getName());
            // For a manual step the key comes from ParticipantUtils for designating performers;
            // for other steps the activity id is used as the key.
            m.put("key", next instanceof ManpowerActivityDef
                    ? ParticipantUtils.createDesignatePerformerKey((ManpowerActivityDef) next) : next.getID());
            m.put("persons", persons(next));
        }
        return m;
    }

    private AssignmentInfo openAssign(Map<String, String> param) throws Exception {
        // The store receives both the assignment id and the caller's id, so the open to-do is
        // looked up as this caller's.
        return store().getOpenAssignment(need(param, "assignId"), userId());
    }

    /**
     * Order: the log entry is begun, the operation runs, and then the same log key ends the entry;
     * the operation's return value becomes the success result.
     */
    private String logged(String assignId, String label, Callable<Object> op) throws Exception {
        IObjectPK log = WorkflowLogUtils.beginLog(getContext(), assignId, label);
        Object result = op.call();
        WorkflowLogUtils.endLog(getContext(), log);
        return JsonBuilder.buildSuccessResult(result);
    }

    private String procInstOf(Map<String, String> param) throws Exception {
        // An explicit procInstId wins; otherwise the bill's process instances are fetched, and the
        // first one in the returned array is used.
        String procInstId = arg(param, "procInstId");
        if (!StringUtils.isEmpty(procInstId)) {
            return procInstId;
        }
        ProcessInstInfo[] p = store().getProcessInsts(need(param, "billId"), false);
        // A bill that has never been sent into a workflow has no instance, and the call fails
        // rather than returning null.
        if (p.length == 0) {
            throw new WfException("the bill has no process");
        }
        return p[0].getProcInstId();
    }

    // ---- lists and counts

    /** One page of the to-do (todo), done (havedo), my-done (myhavedo) or my-doing (mydoing) list with its total. */
    public String getList(Map<String, String> param) throws IOException {
        try {
            // Copies the parameters so the added "user" key does not change the caller's map.
            Map<String, String> map = new HashMap<String, String>(param);
            // A missing type becomes the text "null" through String.valueOf, which is not in
            // LIST_TYPES, so an absent type is rejected.
            if (!LIST_TYPES.contains(String.valueOf(arg(param, "type")))) {
                throw new WfException("unknown list type: " + arg(param, "type"));
            }
            map.put("user", userId());
            int start = intArg(param, "start", 0);
            int length = intArg(param, "length", 10);
            // The openId comes from the session and is passed to ListDataHelper with the paging
            // window, start 0 and length 10 by default.
            String openId = (String) SessionManager.currentSessionInfo().get("openId");
            Map<String, Object> result = new HashMap<String, Object>();
            // The page and the total are computed by two separate ListDataHelper calls with the
            // same parameter map.
            result.put("list", com.dornemex.mbos.apiserver.impl.v113.ListDataHelper.getRowSet(getContext(), map, start, length, openId));
            result.put("total", com.dornemex.mbos.apiserver.impl.v113.ListDataHelper.getRowSetCount(getContext(), map));
            return JsonBuilder.buildSuccessResult(result);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The numbers of the caller's to-do, done, my-done, my-doing items and unread passed-on bills. */
    public String getCount(Map<String, String> param) throws IOException {
        try {
            String u = userId();
            // Only the done count depends on the locale; its SQL is picked by the language code,
            // for example "zh", through getSqlByLocale.
            String locale = getContext().getLocale().getLanguage();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("todo", count(SQLContants.TODOCOUNT, u));
            // Each count is the first column as text, as count returns it, so "0" appears when a
            // query returns no row.
            m.put("havedo", count(SQLContants.getSqlByLocale(SQLContants.DONECOUNT_LOCALE, locale), u));
            m.put("myhavedo", count(SQLContants.MYDONECOUNT, u));
            m.put("mydoing", count(SQLContants.MYDOINGCOUNT, u));
            m.put("pass", count(SQLContants.PASSCOUNT, u));
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The bill types (entities) of the caller's to-do (or done, type havedo) items with their numbers. */
    public String getBillTypeAndCount(Map<String, String> param) throws IOException {
        try {
            // Any type other than "havedo", including none, counts open to-do items from
            // t_wfr_assign joined with t_bas_assignread in states 1 or 2; "havedo" counts
            // t_wfr_assigndetail rows in state 8 or 16.
            boolean done = "havedo".equals(arg(param, "type"));
            String sql = done ? "select a.fbillentity idStr, count(*) cc FROM t_wfr_assigndetail a WHERE a.fbizobjid is not null"
                    + " and a.fissendmsg=1 and (a.fstate=8 or a.fstate=16) and a.fpersonuserid=? group by a.fbillentity"
                    : "select a.fbillentity idStr, count(*) cc FROM t_wfr_assign a, t_bas_assignread b WHERE a.fassignid = b.fassignid"
                    + " AND a.fstate IN (1, 2) AND a.fissendmsg = 1 and a.fbizobjid is not null and a.fpersonuserid=?"
                    + " group by a.fbillentity";
            List<Map<String, Object>> l = rows(sql, userId());
            for (Map<String, Object> m : l) {
                // rows lower-cased the alias idStr, so the entity name is read back under "idstr".
                String entity = String.valueOf(m.get("idstr"));
                // billName is the part after the last dot: "a.b.ExpenseBill" gives "ExpenseBill";
                // a name with no dot is kept whole, since lastIndexOf gives -1 and the substring
                // starts at 0.
                m.put("billName", entity.substring(entity.lastIndexOf('.') + 1));
            }
            return JsonBuilder.buildSuccessResult(l);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    // ---- approving

    /** Opens the caller's to-do item: it becomes accepted; the assignment, its process and the next step. */
    public String approveInit(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = openAssign(param);
            // Accepting comes first, and the assignment is then read again, so the returned state
            // is the one after acceptance, not the one openAssign saw.
            store().accept(a.getAssignmentId());
            Map<String, Object> m = assignMap(store().getAssignment(a.getAssignmentId()));
            // The next step is computed from the assignment as first read; it depends only on the
            // process and activity ids, which acceptance does not change.
            m.put("next", nextInfo(a));
            // Parameters are bound in order: assignment id, activity instance id, caller; the SQL
            // text is picked by the context's language.
            m.put("opinions", rows(SQLContants.getSqlByLocale(SQLContants.ADDOPINION_LOCALE, getContext().getLocale().getLanguage()),
                    a.getAssignmentId(), a.getActInstId(), userId()));
            // canJump is the negation of JumpPermissionUtil.canjump; getJumpList reports the same
            // call's unnegated result as disableJump, and jump refuses when it is true.
            m.put("canJump", !JumpPermissionUtil.canjump(a.getProcInstId(), getContext()));
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The next step after the caller's to-do: whether the process ends there, its activity and persons. */
    public String estimateNode(Map<String, String> param) throws IOException {
        try {
            // Uses openAssign, so only the caller's own open to-do can be queried.
            return JsonBuilder.buildSuccessResult(nextInfo(openAssign(param)));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The bill of a to-do item (assignId) or a bill (billId): its fields as the entity's metadata names them. */
    public String getDetail(Map<String, String> param) throws IOException {
        try {
            // A billId wins over an assignId; without a billId, the bill is the assignment's
            // business object, and an unknown assignment id fails.
            String billId = arg(param, "billId");
            if (StringUtils.isEmpty(billId)) {
                AssignmentInfo a = store().getAssignment(need(param, "assignId"));
                if (a == null) {
                    throw new WfException("no assignment " + arg(param, "assignId"));
                }
                billId = a.getBizObjId();
            }
            return JsonBuilder.buildSuccessResult(bill(billId));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    private Map<String, Object> bill(String billId) throws Exception {
        // The entity is found from the type carried by the bill's BOSUuid, so the id alone tells
        // which metadata and table to read.
        EntityObjectInfo entity = MetaDataLoaderFactory.getLocalMetaDataLoader(getContext()).getEntity(BOSUuid.read(billId).getType());
        StringBuilder sql = new StringBuilder("select ");
        for (PropertyInfo p : entity.getPropertyList()) {
            // Properties with no mapped column, such as entry collections, are left out of the
            // select.
            if (p.getMappingField() == null) {
                continue;
            }
            // Each column is aliased with the property name in double quotes; rows then
            // lower-cases the label, so "billDate" comes back as "billdate".
            sql.append(p.getMappingField().getName()).append(" \"").append(p.getName()).append("\",");
        }
        // Drops the trailing comma after the last column; at least one mapped property is needed
        // for the select to be valid.
        sql.setLength(sql.length() - 1);
        sql.append(" from ").append(entity.getTable().getName()).append(" where FID=?");
        List<Map<String, Object>> l = rows(sql.toString(), billId);
        if (l.isEmpty()) {
            throw new WfException("no bill " + billId);
        }
        Map<String, Object> m = l.get(0);
        // billName is the entity's alias from metadata, added to the first and only row matched by
        // FID.
        m.put("billName", entity.getAlias());
        return m;
    }

    /** Takes back the caller's completed assignment while the next handler has not opened it. */
    public String rollbackAssignment(final Map<String, String> param) throws IOException {
        try {
            final String assignId = need(param, "assignId");
            return logged(assignId, WorkflowLogContants.WF_ROLLBACK, new Callable<Object>() {
                public Object call() throws Exception {
                    // The engine is asked to take back this assignment for the caller; its return
                    // value becomes the result, and the action is logged as WF_ROLLBACK.
                    return store().takeBack(assignId, userId());
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Who may be chosen for the next step, and whether the caller may choose. */
    public String getSelectPolicy(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = openAssign(param);
            // nextActivity and nextInfo each compute the next step; canSelect is true only for a
            // manual step that allows choosing the next performer, so it is false at the end of
            // the process.
            ActivityDef next = nextActivity(a);
            Map<String, Object> m = nextInfo(a);
            m.put("canSelect", next instanceof ManpowerActivityDef && ((ManpowerActivityDef) next).canSpecifyNextActivityPerformer());
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Agrees (ispass true, the default) or disagrees to the caller's to-do with an opinion. */
    public String submitApprove(Map<String, String> param) throws IOException {
        try {
            final String assignId = need(param, "assignId");
            // Only the exact text "false" disagrees; a missing ispass, "0" or any other value
            // agrees.
            final boolean pass = !"false".equals(arg(param, "ispass"));
            final String opinion = arg(param, "opinion");
            final String content = arg(param, "handlerContent");
            // The log label follows the decision: WF_AGREE or WF_DISAGREE.
            return logged(assignId, pass ? WorkflowLogContants.WF_AGREE : WorkflowLogContants.WF_DISAGREE, new Callable<Object>() {
                public Object call() throws Exception {
                    // Without an opinion, the default text agrees or disagrees to match pass;
                    // handlerContent is passed to the engine unchanged, and may be null.
                    store().approve(assignId, userId(), pass, opinion == null ? (pass ? "同意" : "不同意") : opinion, content);
                    return assignId;
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The decision items of a to-do: agree (1) and disagree (0). */
    public String getDecisionItems(Map<String, String> param) throws IOException {
        try {
            // openAssign checks that the to-do is open and the caller's before the fixed items are
            // listed.
            AssignmentInfo a = openAssign(param);
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            // The two items are fixed: id "1" agrees and id "0" disagrees, the same codes
            // submitDecision accepts.
            for (String[] item : new String[][] { { "1", "同意" }, { "0", "不同意" } }) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", item[0]);
                m.put("name", item[1]);
                l.add(m);
            }
            Map<String, Object> m = assignMap(a);
            m.put("items", l);
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Decides a to-do with one of its decision items (decision 1 agrees, 0 disagrees). */
    public String submitDecision(Map<String, String> param) throws IOException {
        // Runs outside a try block; need and wrap already produce MBosException, so the error type
        // matches the other calls.
        String decision = need(param, "decision");
        if (!"1".equals(decision) && !"0".equals(decision)) {
            throw wrap(new WfException("unknown decision: " + decision));
        }
        Map<String, String> p = new HashMap<String, String>(param);
        // "1" becomes ispass "true" and "0" becomes "false", which is the only value submitApprove
        // treats as disagreeing; the copy keeps the caller's map unchanged.
        p.put("ispass", "1".equals(decision) ? "true" : "false");
        return submitApprove(p);
    }

    /** Agrees to several to-do items (assignIds) at once, as the batch approval does. */
    public String quickApprove(Map<String, String> param) throws IOException {
        // Ids are collected by listArg, so blanks are dropped; the opinion may be null. No
        // per-item check is made here: the whole batch goes to the server's batchDealTodo, whose
        // result is returned.
        Map<String, Object> deal = new HashMap<String, Object>();
        deal.put("sourceIds", listArg(param, "assignIds"));
        deal.put("opinion", arg(param, "opinion"));
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("batchDealParam", deal);
        return JsonBuilder.buildSuccessResult(WorkflowServerBSFInstance.getInstance(getContext()).batchDealTodo(p));
    }

    /** The persons of the step after the caller's to-do. */
    public String findPostParticipants(Map<String, String> param) throws IOException {
        try {
            ActivityDef next = nextActivity(openAssign(param));
            // At the end of the process there is no next step, so the result is an empty list
            // rather than null.
            return JsonBuilder.buildSuccessResult(next == null ? new ArrayList<Object>() : persons(next));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public String getActNextPersonAttributes(Map<String, String> param) throws IOException {
        try {
            // The checks below all use && with the ManpowerActivityDef test first, so a null or
            // non-manual next step gives false without casting.
            ActivityDef next = nextActivity(openAssign(param));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            // show reports whether the next step is manual; enable adds whether its performer may
            // be chosen; isShowAllEmpty reflects the step's setting for showing empty manual
            // activities.
            boolean manual = next instanceof ManpowerActivityDef;
            m.put("show", manual);
            m.put("enable", manual && ((ManpowerActivityDef) next).canSpecifyNextActivityPerformer());
            m.put("isShowAllEmpty", manual && ((ManpowerActivityDef) next).isShowAllEmptyManpowerActivites());
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Whether the step after the caller's to-do has nobody to do it. */
    public String ifExistEmptyPersonWhenPostParticipants(Map<String, String> param) throws IOException {
        try {
            ActivityDef next = nextActivity(openAssign(param));
            // The result is false at the end of the process, since there is no step; otherwise it
            // is true when persons found no user row for the step.
            return JsonBuilder.buildSuccessResult(next != null && persons(next).isEmpty());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public String getSelectPersonNew(Map<String, String> param) throws IOException {
        // Returns the same answer as getSelectPolicy.
        return getSelectPolicy(param);
    }

    // ---- passing on, forwarding, adding

    /**
     * Passes a bill (billId; from the to-do assignId, if given) on for reading to users (userIds,
     * comma separated) with a message.
     */
    public String passAssign(Map<String, String> param) throws IOException {
        try {
            // billId is required even when assignId is given; the assignment is used only to fill
            // the source ids.
            String billId = need(param, "billId");
            List<String> users = listArg(param, "userIds");
            String message = arg(param, "message");
            // A single pass id is shared by every recipient's comment row and by the message
            // source ids, which ties the comments to this passing.
            String passId = WfStore.newId("PASS");
            Timestamp now = new Timestamp(System.currentTimeMillis());
            ProcessInstInfo[] p = store().getProcessInsts(billId, false);
            // The message title is the topic of the bill's first process instance, or the bill id
            // itself when the bill has no process.
            String title = p.length == 0 ? billId : p[0].getMeta().getProcInstTopic();
            // PASS::<process>:<bill>:<sender>:<assignment>:<activity>:<bill type>:<pass>, as V118's
            // pass list and detail split it (the sender at 2, the pass id at 6)
            AssignmentInfo a = StringUtils.isEmpty(arg(param, "assignId")) ? null : store().getAssignment(arg(param, "assignId"));
            // Without an assignment, the assignment and activity-instance fields are left empty
            // but still delimited, so "PASS::P:B:U:::T:X" keeps seven fields after "PASS::" and
            // the pass id stays at the same position.
            String sourceIds = "PASS::" + (p.length == 0 ? "" : p[0].getProcInstId()) + ":" + billId + ":" + userId() + ":"
                    + (a == null ? "" : a.getAssignmentId() + ":" + a.getActInstId()) + (a == null ? ":" : "") + ":"
                    + BOSUuid.read(billId).getType() + ":" + passId;
            // Each recipient is handled in turn; an unknown user id stops the loop with an error
            // after earlier recipients' rows were written.
            for (String u : users) {
                List<Map<String, Object>> user = rows("select FPERSONID from T_PM_USER where FID=?", u);
                if (user.isEmpty()) {
                    throw new WfException("no user " + u);
                }
                // The comment row is keyed by the recipient's person id and starts with status 0;
                // submitPassComment later sets the comment and status 1.
                DbUtil.execute(getContext(), "insert into T_WFR_PASSCOMMENT (FID, FPASSID, FBILLID, FPERSONID, FTYPE, FSTATUS,"
                        + " FCREATETIME) values (?,?,?,?,'feedback',0,?)", new Object[] { WfStore.newId("PASSCMT"), passId,
                        billId, user.get(0).get("fpersonid"), now });
                // The message has business type 30; its receiver is the user id, its sender is the
                // caller with their name, and its body is the optional message.
                DbUtil.execute(getContext(), "insert into T_BAS_MESSAGE (FID, FSOURCEID, FSOURCEIDS, FBIZTYPE, FRECEIVER,"
                        + " FSENDERID, FSENDER_L2, FTITLE_L2, FBODY_L2, FSENDTIME) values (?,?,?,30,?,?,?,?,?,?)", new Object[] {
                        WfStore.newId("MESSAGE"), billId, sourceIds, u, userId(), store().getUserName(userId()),
                        title, message, now });
            }
            // A single WF_PASS log entry is begun and ended at once after all recipients are
            // stored, with no assignment id.
            WorkflowLogUtils.endLog(getContext(), WorkflowLogUtils.beginLog(getContext(), WorkflowLogContants.WF_PASS));
            return JsonBuilder.buildSuccessResult(passId);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * Passed-on bills of the caller: received (myreceive) or sent (mysend), read (the default) or
     * unread (unread=true).
     */
    public String executeQueryForPassAssign(Map<String, String> param) throws IOException {
        try {
            // Any type other than "mysend" lists received bills; unread is true only for the exact
            // text "true".
            boolean send = "mysend".equals(arg(param, "type"));
            boolean unread = "true".equals(arg(param, "unread"));
            // The four SQL texts cover sent or received crossed with read or unread; each takes
            // the caller's id as its only parameter.
            String sql = send ? (unread ? SQLContants.SQLPASSASSIGNLIST_MYSEND1 : SQLContants.SQLPASSASSIGNLIST_MYSEND)
                    : (unread ? SQLContants.SQLPASSASSIGNLIST_MYRECIVE1 : SQLContants.SQLPASSASSIGNLIST_MYRECIVE);
            return JsonBuilder.buildSuccessResult(rows(sql, userId()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The number of bills passed on to the caller and not yet read. */
    public String getPassAssignCount(Map<String, String> param) throws IOException {
        try {
            // Uses the same PASSCOUNT query as the "pass" value of getCount.
            return JsonBuilder.buildSuccessResult(count(SQLContants.PASSCOUNT, userId()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The passings the caller sent (type mypostpass, the default) or received (myreceivepass). */
    public String passAssignList(Map<String, String> param) throws IOException {
        try {
            String locale = getContext().getLocale().getLanguage();
            // Any type other than "myreceivepass", including none, lists the passings the caller
            // sent.
            String sql = "myreceivepass".equals(arg(param, "type")) ? SQLContants.SQLRECEIVECIRCULATE_LOCALE
                    : SQLContants.SQLPOSTCIRCULATE_LOCALE;
            return JsonBuilder.buildSuccessResult(rows(SQLContants.getSqlByLocale(sql, locale), userId()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** A passed-on bill: its messages and the readers' comments. */
    public String passCommonDetail(Map<String, String> param) throws IOException {
        try {
            String billId = need(param, "billId");
            String locale = getContext().getLocale().getLanguage();
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            // Both queries take the bill id and are chosen by the context's language; messages and
            // comments are returned under separate keys.
            m.put("messages", rows(SQLContants.getSqlByLocale(SQLContants.SQLPASSASSIGNDETAIL_MESSAGE, locale), billId));
            m.put("comments", rows(SQLContants.getSqlByLocale(SQLContants.SQLPASSASSIGNDETAIL_PASSCOMMEN, locale), billId));
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The caller's comment on a bill passed on to them (passId); it is then read. */
    public String submitPassComment(Map<String, String> param) throws IOException {
        try {
            String passId = need(param, "passId");
            // The caller's own comment row for this pass is found by joining their user id to
            // their person id; no row means the bill was not passed on to them.
            List<Map<String, Object>> me = rows("select c.FID from T_WFR_PASSCOMMENT c, T_PM_USER u where c.FPASSID=?"
                    + " and c.FPERSONID=u.FPERSONID and u.FID=?", passId, userId());
            if (me.isEmpty()) {
                throw new WfException("the bill was not passed on to you");
            }
            // Only the first matching row is updated; the comment may be null, and status 1 marks
            // the passing as read.
            DbUtil.execute(getContext(), "update T_WFR_PASSCOMMENT set FCOMMENT_L2=?, FUPDATETIME=?, FSTATUS=1 where FID=?",
                    new Object[] { arg(param, "comment"), new Timestamp(System.currentTimeMillis()), me.get(0).get("fid") });
            return JsonBuilder.buildSuccess();
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Whether the caller may pass their to-do on to someone else: it is open and theirs. */
    public String allowForward(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = store().getAssignment(need(param, "assignId"));
            // False for an unknown assignment, a closed one, or one held by another user; an
            // assignment id is still required.
            return JsonBuilder.buildSuccessResult(a != null && a.isOpen() && userId().equals(a.getPersonUserId()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Passes the caller's to-do on to another user (userId) with an opinion. */
    public String forward(Map<String, String> param) throws IOException {
        try {
            final String assignId = need(param, "assignId");
            final String to = need(param, "userId");
            final String opinion = arg(param, "opinion");
            return logged(assignId, WorkflowLogContants.WF_FORWARD, new Callable<Object>() {
                public Object call() throws Exception {
                    // The engine moves the to-do to the target user with the caller as sender; its
                    // return value is the result, and the action is logged as WF_FORWARD.
                    return store().deliver(assignId, userId(), to, opinion);
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Adds users (userIds) to the step of the caller's to-do (countersigning). */
    public String joinApprover(Map<String, String> param) throws IOException {
        try {
            final String assignId = need(param, "assignId");
            final List<String> users = listArg(param, "userIds");
            final String opinion = arg(param, "opinion");
            return logged(assignId, WorkflowLogContants.WF_COUNTERSIGN, new Callable<Object>() {
                public Object call() throws Exception {
                    // The engine adds the listed users to the to-do's step and returns its result;
                    // the step is not completed here, unlike appendActivity.
                    return store().addApprovers(assignId, userId(), users, opinion);
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Agrees to the caller's to-do and adds users (userIds) who approve the same step after the caller. */
    public String appendActivity(Map<String, String> param) throws IOException {
        try {
            final String assignId = need(param, "assignId");
            final List<String> users = listArg(param, "userIds");
            final String opinion = arg(param, "opinion");
            return logged(assignId, WorkflowLogContants.WF_APPENDACT, new Callable<Object>() {
                public Object call() throws Exception {
                    // Approvers are added first; if that throws, the approval below never runs.
                    List<String> added = store().addApprovers(assignId, userId(), users, opinion);
                    // The caller's to-do is then approved as agreeing, with the same opinion or
                    // the default agreeing text, and no handler content.
                    store().approve(assignId, userId(), true, opinion == null ? "同意" : opinion, null);
                    return added;
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Adds an opinion to the caller's to-do without handling it. */
    public String appendOpinion(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = openAssign(param);
            // Records the opinion as an ADDSIGN option on the to-do's activity instance, with the
            // assignment id passed as both the assignment and its source; the to-do stays open.
            return JsonBuilder.buildSuccessResult(store().option(a.getActInstId(), a.getAssignmentId(), OptionType.ADDSIGN,
                    userId(), null, a.getAssignmentId(), need(param, "opinion")));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The designated performer of each later step of the to-do's process. */
    public String getDesignPerson(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = openAssign(param);
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            // Unlike nextActivity, which stops at the first later step, this lists every activity
            // whose seq is greater than the current one, each with its persons.
            ProcessDef def = store().getProcessDef(store().getProcessInstInfo(a.getProcInstId()).getProcDefId());
            ActivityDef cur = def.getActivity(a.getActDefId());
            for (ActivityDef d : def.getActivitys()) {
                if (d.getSeq() > cur.getSeq()) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("actDefId", d.getID());
                    m.put("actDefName", d.getName());
                    m.put("persons", persons(d));
                    l.add(m);
                }
            }
            return JsonBuilder.buildSuccessResult(l);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    // ---- back and jump, abort, state

    /** The earlier steps the caller's to-do may be sent back to. */
    public String getKickbackList(Map<String, String> param) throws IOException {
        try {
            // The list comes from activities with before set, so it holds the steps the move check
            // in kickback accepts.
            return JsonBuilder.buildSuccessResult(activities(openAssign(param), true));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Sends the process back from the caller's to-do to an earlier step (actDefId) with an opinion. */
    public String kickback(Map<String, String> param) throws IOException {
        // Shares move with jump; only KICKBACK adds the check that the target is an earlier step.
        return move(param, OptionType.KICKBACK, WorkflowLogContants.WF_KICKBACK);
    }

    private String move(Map<String, String> param, final OptionType type, String label) throws IOException {
        try {
            // openAssign runs first, so a to-do that is not open or not the caller's fails before
            // any check on actDefId.
            final AssignmentInfo a = openAssign(param);
            final String actDefId = need(param, "actDefId");
            final String opinion = arg(param, "opinion");
            if (type == OptionType.KICKBACK) {
                boolean earlier = false;
                // The target must appear among the earlier steps that getKickbackList would
                // return; with |= the whole list is scanned even after a match.
                for (Map<String, Object> m : activities(a, true)) {
                    earlier |= actDefId.equals(m.get("actDefId"));
                }
                if (!earlier) {
                    throw new WfException("the step " + actDefId + " is not before this one");
                }
            }
            return logged(a.getAssignmentId(), label, new Callable<Object>() {
                public Object call() throws Exception {
                    // The engine moves the to-do to the target activity with the chosen option
                    // type and opinion; its return value is the result, logged under the given
                    // label.
                    return store().moveTo(a.getAssignmentId(), userId(), actDefId, type, opinion);
                }
            });
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Sends the caller's to-do back to the step before it. */
    public String rollBackActInst(Map<String, String> param) throws IOException {
        try {
            // The send-back list follows getActivitys order, so the last entry is the closest
            // earlier step when that order follows seq.
            List<Map<String, Object>> before = activities(openAssign(param), true);
            if (before.isEmpty()) {
                throw new WfException("there is no step before this one");
            }
            Map<String, String> p = new HashMap<String, String>(param);
            // The chosen step is put into a copy of the parameters, and move runs with it, so
            // move's earlier-step check also applies here.
            p.put("actDefId", (String) before.get(before.size() - 1).get("actDefId"));
            return move(p, OptionType.KICKBACK, WorkflowLogContants.WF_KICKBACK);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The steps the caller's to-do may jump to, and whether jumping is refused. */
    public String getJumpList(Map<String, String> param) throws IOException {
        try {
            AssignmentInfo a = openAssign(param);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            // disableJump is the raw canjump result, and jump refuses when it is true; approveInit
            // reports the negation of the same call as canJump.
            m.put("disableJump", JumpPermissionUtil.canjump(a.getProcInstId(), getContext()));
            // The jump list is every step except the current one, earlier or later.
            m.put("list", activities(a, false));
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Jumps from the caller's to-do to another step (actDefId) when jumping is not refused. */
    public String jump(Map<String, String> param) throws IOException {
        try {
            // Checked before move and outside its try block, so a refused jump fails without
            // opening a log entry; move then opens the assignment again.
            if (JumpPermissionUtil.canjump(openAssign(param).getProcInstId(), getContext())) {
                throw new WfException("you may not jump in this process");
            }
        } catch (Exception e) {
            throw wrap(e);
        }
        return move(param, OptionType.JUMP, WorkflowLogContants.WF_NEXTSTEP);
    }

    /** Whether the caller may end the process (procInstId or billId): they started it and it runs. */
    public String getIsCanAbort(Map<String, String> param) throws IOException {
        try {
            ProcessInstInfo p = store().getProcessInstInfo(procInstOf(param));
            // True only when the process state text starts with "open" and the caller is the
            // initiator; the process comes from procInstId or else the bill's first instance.
            return JsonBuilder.buildSuccessResult(p.getState().startsWith("open") && userId().equals(p.getInitiatorId()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Ends the process (procInstId or billId) as aborted. */
    public String abortProcess(Map<String, String> param) throws IOException {
        try {
            final String procInstId = procInstOf(param);
            ProcessInstInfo inst = store().getProcessInstInfo(procInstId);
            // Only the initiator may abort, and only while the state starts with "open";
            // endProcess gives it the state "closed.aborted", so a second abort fails here.
            if (!userId().equals(inst.getInitiatorId())) {
                throw new WfException("you did not start the process");
            }
            if (!inst.getState().startsWith("open")) {
                throw new WfException("the process is finished");
            }
            // This log entry is keyed by the process instance, with a null assignment id.
            IObjectPK log = WorkflowLogUtils.beginLog(getContext(), null, procInstId, WorkflowLogContants.WF_ABORT);
            store().endProcess(procInstId, "closed.aborted");
            WorkflowLogUtils.endLog(getContext(), log);
            return JsonBuilder.buildSuccess();
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public String getProcinstState(Map<String, String> param) throws IOException {
        try {
            // Returns the state text as stored, the same value getIsCanAbort tests for an "open"
            // prefix.
            return JsonBuilder.buildSuccessResult(store().getProcessInstInfo(procInstOf(param)).getState());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public String getProcinstCreateTime(Map<String, String> param) throws IOException {
        try {
            // The creation time is formatted as "yyyy-MM-dd HH:mm:ss" by the shared time format.
            return JsonBuilder.buildSuccessResult(time(store().getProcessInstInfo(procInstOf(param)).getCreatedTime()));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    // ---- history, pictures, signatures

    /** The approval history of a bill (billId, fprocinstid, isshowall, isoption, hismode). */
    public String getApproveHistory(Map<String, String> param) throws IOException {
        try {
            // Works on a copy; billId is required and is put back decoded, and fprocinstid is
            // filled from procInstOf only when the caller left it empty.
            Map<String, String> p = new HashMap<String, String>(param);
            p.put("billId", need(param, "billId"));
            if (StringUtils.isEmpty(arg(param, "fprocinstid"))) {
                p.put("fprocinstid", procInstOf(param));
            }
            return JsonBuilder.buildSuccessResult(new ApproveHisHelperNew().getHistory(getContext(), p));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The avatars of users (userIds) as the session's sign-in service knows them. */
    public String getPic(Map<String, String> param) throws IOException {
        try {
            List<String> users = listArg(param, "userIds");
            // The session's sign-in source is passed through, so the avatars match the service the
            // caller signed in from.
            String from = SessionManager.currentSessionInfo().getFrom();
            return JsonBuilder.buildSuccessResult(new ApproveHisHelperNew().getOpenIdMap(getContext(), users, from));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The stored signature image (Base64) of a user (userId, the caller by default). */
    public String getSignImg(Map<String, String> param) throws IOException {
        try {
            String u = arg(param, "userId");
            // Signatures are joined to their attachments and sorted newest first, so only the
            // latest upload is returned; the caller's id is used when userId is empty.
            List<Map<String, Object>> l = rows("select a.FID from T_WFR_ESIGNATURE s, T_BAS_ATTACHMENT a where s.FATTACHMENTID=a.FID"
                    + " and s.FUSERID=? order by a.FCREATETIME desc", StringUtils.isEmpty(u) ? userId() : u);
            // Returns null when the user has no stored signature; otherwise the attachment bytes
            // are read through the workflow server with a null type and Base64-encoded.
            return JsonBuilder.buildSuccessResult(l.isEmpty() ? null : Base64.getEncoder().encodeToString(
                    WorkflowServerBSFInstance.getInstance(getContext()).getAttachmentAsBytes((String) l.get(0).get("fid"), null)));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Stores the caller's signature image (image, Base64). */
    public String uploadEsignature(Map<String, String> param) throws IOException {
        try {
            // Spaces are turned back into '+' before decoding, so Base64 text whose '+' signs
            // became spaces in transport still decodes.
            byte[] image = Base64.getDecoder().decode(need(param, "image").replace(' ', '+'));
            String attachmentId = WfStore.newId("ATTACH");
            // The image is stored as a PNG attachment, then linked to the caller in
            // T_WFR_ESIGNATURE; each upload adds a new pair of rows, and getSignImg picks the
            // newest.
            DbUtil.execute(getContext(), "insert into T_BAS_ATTACHMENT (FID, FNAME_L2, FSIMPLENAME, FTYPE, FFILE, FCREATETIME)"
                    + " values (?,?,?,?,?,?)", new Object[] { attachmentId, "esignature.png", "png", "image/png", image,
                    new Timestamp(System.currentTimeMillis()) });
            DbUtil.execute(getContext(), "insert into T_WFR_ESIGNATURE (FID, FUSERID, FATTACHMENTID) values (?,?,?)",
                    new Object[] { WfStore.newId("ESIGN"), userId(), attachmentId });
            return JsonBuilder.buildSuccessResult(attachmentId);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public String getEsignature(Map<String, String> param) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        // A fresh map holds only the caller's id, so any userId in the request is ignored.
        p.put("userId", userId());
        return getSignImg(p);
    }

    // ---- people and organisation

    /** Users whose name or number contains searchValue (all when empty). */
    public String getPerson(Map<String, String> param) throws IOException {
        try {
            // A missing searchValue gives the pattern "%%", which matches every user that is not
            // deleted; the same pattern is bound to both the name and the number.
            String like = "%" + (arg(param, "searchValue") == null ? "" : arg(param, "searchValue")) + "%";
            return JsonBuilder.buildSuccessResult(rows("select u.FID userid, u.FNUMBER number, u.FNAME_L2 name, p.FCELL cell"
                    + " from T_PM_USER u left join T_BD_PERSON p on u.FPERSONID=p.FID where u.FISDELETE=0"
                    + " and (u.FNAME_L2 like ? or u.FNUMBER like ?) order by u.FNUMBER", like, like));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** A user (userId) with their person and primary position. */
    public String getPersonById(Map<String, String> param) throws IOException {
        try {
            // The position is the name of one primary position of the user's person, picked by the
            // top 1 subquery; users without a person come back with null person fields.
            List<Map<String, Object>> l = rows("select u.FID userid, u.FNUMBER number, u.FNAME_L2 name, p.FID personid, p.FCELL cell,"
                    + " (select top 1 pos.FNAME_L2 from T_ORG_POSITIONMEMBER m, T_ORG_POSITION pos where m.FPOSITIONID=pos.FID"
                    + " and m.FISPRIMARY=1 and m.FPERSONID=p.FID) position from T_PM_USER u left join T_BD_PERSON p"
                    + " on u.FPERSONID=p.FID where u.FID=?", need(param, "userId"));
            if (l.isEmpty()) {
                throw new WfException("no user " + arg(param, "userId"));
            }
            return JsonBuilder.buildSuccessResult(l.get(0));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The Yunzhijia id mapped to a user (userId). */
    public String getXtidByUserId(Map<String, String> param) throws IOException {
        try {
            // Returns null when the user has no mapping; otherwise the first mapped id.
            List<Map<String, Object>> l = rows("select FXTID from T_PM_EASXTUSERMAP where FUSERID=?", need(param, "userId"));
            return JsonBuilder.buildSuccessResult(l.isEmpty() ? null : l.get(0).get("fxtid"));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The positions and their members. */
    public String getAllOrgInfo(Map<String, String> param) throws IOException {
        try {
            // The left joins keep positions that have no members, with null user fields; rows are
            // sorted by position id, one row per member.
            return JsonBuilder.buildSuccessResult(rows("select pos.FID positionid, pos.FNAME_L2 positionname, u.FID userid,"
                    + " u.FNAME_L2 name from T_ORG_POSITION pos left join T_ORG_POSITIONMEMBER m on m.FPOSITIONID=pos.FID"
                    + " left join T_PM_USER u on u.FPERSONID=m.FPERSONID order by pos.FID"));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * A Yunzhijia group of the users (userIds) bound to Yunzhijia, named groupName or else the topic
     * of the bill's process; the new group's id.
     */
    public String createYzjGroup(Map<String, String> param) throws IOException {
        try {
            String name = arg(param, "groupName");
            if (StringUtils.isEmpty(name)) {
                // Without groupName, the group is named after the topic of the process found from
                // procInstId or the bill's first instance.
                name = store().getProcessInstInfo(procInstOf(param)).getMeta().getProcInstTopic();
            }
            // Users with no Yunzhijia binding are not in the map, so only bound users' openIds are
            // sent.
            Map<String, String> openIds = new ApproveHisHelperNew().getOpenIdMap(getContext(), listArg(param, "userIds"), null);
            XTServiceConfig xt = XTServiceConfig.getInstance();
            // The app id is the WFMessage public account's appId, found through the eid for the
            // context's database code, with "" as the default.
            String appId = xt.getPubAcctProperty(xt.getEidByDbCode(getContext().getAIS()), "WFMessage", "appId", "");
            String token = YZJInvokeUtil.getInstance().getTeamAccessToken(xt.getXTInfoProperties().get("realEid"), appId, "");
            Map<String, Object> group = new HashMap<String, Object>();
            group.put("groupName", name);
            group.put("openIds", new ArrayList<String>(openIds.values()));
            // The token goes in the query string and the group name and openIds go in the posted
            // body; the reply is parsed as JSON.
            JSONObject r = JSON.parseObject(HttpsUtils.doPost(YZJUrlContants.GROUP_CREATE_URL + "?accessToken=" + token, null, group));
            // A null reply or one whose success flag is not true fails with the reply text in the
            // message.
            if (r == null || !r.getBooleanValue("success")) {
                throw new WfException("createYzjGroup: " + r);
            }
            return JsonBuilder.buildSuccessResult(r.getJSONObject("data").getString("groupId"));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Urges the handlers of a bill's open to-do items (a message of type 40 to each). */
    public String sendUrgentMsg(Map<String, String> param) throws IOException {
        try {
            String procInstId = procInstOf(param);
            // Every open assignment of the process is urged; the call fails when none is open.
            List<AssignmentInfo> open = store().getOpenAssignments("FPROCINSTID=?", procInstId);
            if (open.isEmpty()) {
                throw new WfException("the process has no open to-do");
            }
            for (AssignmentInfo a : open) {
                // Each message has business type 40, the assignment id as FSOURCEID and the
                // process instance id as FSOURCEIDS; its receiver is the to-do's holder and its
                // title is the to-do's subject.
                DbUtil.execute(getContext(), "insert into T_BAS_MESSAGE (FID, FSOURCEID, FSOURCEIDS, FBIZTYPE, FRECEIVER,"
                        + " FSENDERID, FSENDER_L2, FTITLE_L2, FBODY_L2, FSENDTIME) values (?,?,?,40,?,?,?,?,?,?)", new Object[] {
                        WfStore.newId("MESSAGE"), a.getAssignmentId(), procInstId, a.getPersonUserId(), userId(),
                        store().getUserName(userId()), a.getSubject(), arg(param, "message"),
                        new Timestamp(System.currentTimeMillis()) });
            }
            // The result is the number of messages written, one for each open to-do.
            return JsonBuilder.buildSuccessResult(open.size());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The urging messages of a to-do (assignId). */
    public String getSendUrgentMessage(Map<String, String> param) throws IOException {
        try {
            // Matches sendUrgentMsg's rows by business type 40 and the assignment id in FSOURCEID,
            // newest first.
            return JsonBuilder.buildSuccessResult(rows("select FSENDER_L2 sender, FTITLE_L2 title, FBODY_L2 body, FSENDTIME sendtime"
                    + " from T_BAS_MESSAGE where FBIZTYPE=40 and FSOURCEID=? order by FSENDTIME desc", need(param, "assignId")));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    // ---- bill data

    /** The attachments of a bill (billId). */
    public String getAttachment(Map<String, String> param) throws IOException {
        try {
            // Attachments are linked to the bill through T_BAS_BOATTCHASSO and listed by creation
            // time.
            return JsonBuilder.buildSuccessResult(rows("select a.FID id, a.FNAME_L2 name, a.FSIMPLENAME simplename, a.FTYPE type"
                    + " from T_BAS_BOATTCHASSO b, T_BAS_ATTACHMENT a where b.FATTACHMENTID=a.FID and b.FBOID=?"
                    + " order by a.FCREATETIME", need(param, "billId")));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The content of an attachment (id) as Base64 text. */
    public String getAttachmentAsBytes(Map<String, String> param) throws IOException {
        try {
            // The optional type is passed through to the workflow server; a null result counts as
            // no such attachment.
            byte[] b = WorkflowServerBSFInstance.getInstance(getContext()).getAttachmentAsBytes(need(param, "id"), arg(param, "type"));
            if (b == null) {
                throw new WfException("no attachment " + arg(param, "id"));
            }
            return JsonBuilder.buildSuccessResult(Base64.getEncoder().encodeToString(b));
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The sum of a numeric field (field) over the entries (entry, default "entries") of a bill (billId). */
    public String fieldSum(Map<String, String> param) throws IOException {
        try {
            BigDecimal sum = BigDecimal.ZERO;
            // Lower-cased because rows lower-cases the column aliases, so field "Amount" reads the
            // key "amount".
            String field = need(param, "field").toLowerCase();
            for (Map<String, Object> row : entries(need(param, "billId"), arg(param, "entry"))) {
                Object v = row.get(field);
                // Numbers are added through their text form, so 1.5 and 2 sum to exactly 3.5; with
                // no entry rows the sum is 0.
                if (v instanceof Number) {
                    sum = sum.add(new BigDecimal(v.toString()));
                } else if (v != null || !row.containsKey(field)) {
                    throw new WfException("the entries have no number " + field);
                }
            }
            return JsonBuilder.buildSuccessResult(sum);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** The rows of a bill's entries (entry, default "entries") in their order. */
    private List<Map<String, Object>> entries(String billId, String entry) throws Exception {
        EntityObjectInfo entity = MetaDataLoaderFactory.getLocalMetaDataLoader(getContext()).getEntity(BOSUuid.read(billId).getType());
        // Without an entry name, the link property "entries" is used.
        PropertyInfo link = entity.getPropertyByName(StringUtils.isEmpty(entry) ? "entries" : entry);
        // The property must be a link with no mapped column, meaning the collection side of the
        // relationship; a plain field or an unknown name fails.
        if (!(link instanceof LinkPropertyInfo) || link.getMappingField() != null) {
            throw new WfException("the bill has no entries " + entry);
        }
        // The rows are read from the entity on the supplier side of the link, the entry entity,
        // through its own table.
        EntityObjectInfo child = ((LinkPropertyInfo) link).getRelationship().getSupplierObject();
        StringBuilder sql = new StringBuilder("select ");
        String parent = null, order = null;
        for (PropertyInfo p : child.getPropertyList()) {
            if (p.getMappingField() == null) {
                continue;
            }
            String column = p.getMappingField().getName();
            // A link column whose supplier is the bill's entity becomes the parent key for the
            // where clause; a property named "seq" becomes the sort column.
            if (p instanceof LinkPropertyInfo && entity.equals(((LinkPropertyInfo) p).getRelationship().getSupplierObject())) {
                parent = column;
            } else if ("seq".equals(p.getName())) {
                order = column;
            }
            // Every mapped column is selected, including the parent key, under its property name,
            // as bill does.
            sql.append(column).append(" \"").append(p.getName()).append("\",");
        }
        sql.setLength(sql.length() - 1);
        // The where clause filters the parent column by the bill id, so only this bill's entries
        // are returned.
        sql.append(" from ").append(child.getTable().getName()).append(" where ").append(parent).append("=?");
        // Without a "seq" property no order by is added, and the rows come in the order the
        // database returns them.
        if (order != null) {
            sql.append(" order by ").append(order);
        }
        return rows(sql.toString(), billId);
    }

    /** The summary of a bill (billId): its fields and the topic of its process. */
    public String getSummary(Map<String, String> param) throws IOException {
        try {
            String billId = need(param, "billId");
            // bill fails for an unknown bill, so the summary always carries the bill's fields.
            Map<String, Object> m = bill(billId);
            ProcessInstInfo[] p = store().getProcessInsts(billId, false);
            // The topic comes from the bill's first process instance, and is null when the bill
            // has no process.
            m.put("procInstTopic", p.length == 0 ? null : p[0].getMeta().getProcInstTopic());
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** Further entry rows (start, length) of a bill (billId, entry). */
    public String getMoreEntries(Map<String, String> param) throws IOException {
        try {
            // All entry rows are read, then cut to the requested window in memory.
            List<Map<String, Object>> rows = entries(need(param, "billId"), arg(param, "entry"));
            // Both ends are clamped to the row count: with 25 rows, start 20 and length 10 give
            // rows 20 to 24; start 30 becomes 25 and gives an empty list.
            int start = Math.min(rows.size(), intArg(param, "start", 0));
            int end = Math.min(rows.size(), start + intArg(param, "length", 10));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("total", rows.size());
            // The window is copied into a new list instead of being returned as a view of the full
            // list.
            m.put("list", new ArrayList<Map<String, Object>>(rows.subList(start, end)));
            return JsonBuilder.buildSuccessResult(m);
        } catch (Exception e) {
            throw wrap(e);
        }
    }
}
