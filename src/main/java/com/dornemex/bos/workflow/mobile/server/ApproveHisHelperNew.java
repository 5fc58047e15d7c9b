/*
 * Builds the approval-history view of a mobile workflow page from a process instance id and a bill
 * id passed in a parameter map. getHistory drives it: it first collects every business-object id
 * of the process, then loads finished approval records, optionally merges handling opinions,
 * groups open tasks by activity and reads the initiator. Each of these steps appends user ids to
 * one shared list, which is resolved at the end to external account ids and, for some session
 * sources, to photo URLs. getHistory logs any exception and returns whatever it has put in the
 * result map so far.
 */
package com.dornemex.bos.workflow.mobile.server;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.metas.OptionType;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.bos.workflow.service.ormrpc.IEnactmentService;
import com.dornemex.eas.base.param.util.ParamManager;
import com.dornemex.eas.base.permission.UserFactory;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.eas.basedata.person.PersonInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.lightapp.wx.WXUtil;
import com.dornemex.mbos.apiserver.EASTableState;
import com.dornemex.mbos.apiserver.impl.v113.SQLContants;
import com.dornemex.mbos.dingtalk.DingtalkAPIFactory;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.ConfigurationItem;
import com.dornemex.util.StringUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class ApproveHisHelperNew {

	/**
	 * Used by getHistoryList to log a failed rollback-parameter lookup and to log the history
	 * query and its inputs after it runs.
	 */
	private Logger loggerApprove = Logger.getLogger(ApproveHisHelperNew.class);

    /**
     * Maps each user id to the fxtid column of a per-source mapping table. It returns an empty map
     * without querying when the list is null or empty. Ids with no mapping row are simply absent
     * from the result.
     */
    public Map<String, String> getOpenIdMap(Context ctx, List userIds, String from)
            throws BOSException, SQLException {
        Map<String,String> map = new HashMap<String,String>();
        if (null == userIds || userIds.size() == 0) {
            return map;
        }
        // Any other source value, including null, falls back to this table; "wx" and "dingtalk"
        // switch to their own tables.
        String tableName = "t_pm_easxtusermap";
        if ("wx".equals(from)){
            tableName = "t_pm_easwxusermap";
        } else if ("dingtalk".equals(from)){
            tableName = "t_pm_easdtusermap";
        }
		// The id list is written straight into the SQL as quoted literals, so for ids u1 and u2
		// the clause becomes "in ('u1','u2')".
		StringBuffer sql = new StringBuffer(" select fxtid, fuserid from " + tableName +  " where fuserid in (");
        for (int i = 0; i < userIds.size(); i++) {
            if (i > 0) {
                sql.append(",");
            }
            sql.append("'" + userIds.get(i) + "'");
        }
        sql.append(")");
        IRowSet rowset = DbUtil.executeQuery(ctx, sql.toString());
        while (rowset.next()) {
            // If several rows share one fuserid, the row read last decides the value.
            map.put(rowset.getString("fuserid"), rowset.getString("fxtid"));
        }
        return map;
    }

    /**
     * Works like getOpenIdMap but is keyed by person id and always reads the default mapping
     * table, whatever the session source is.
     */
    public Map<String, String> getOpenIdMapByPersonid(Context ctx, List personids)
            throws BOSException, SQLException {
        Map<String,String> map = new HashMap<String,String>();
        if (null == personids || personids.size() == 0) {
            return map;
        }
        StringBuffer sql = new StringBuffer(" select fxtid, fpersonid from t_pm_easxtusermap where fpersonid in (");
        for (int i = 0; i < personids.size(); i++) {
            if (i > 0) {
                sql.append(",");
            }
            sql.append("'" + personids.get(i) + "'");
        }
        sql.append(")");
        IRowSet rowset = DbUtil.executeQuery(ctx, sql.toString());
        while (rowset.next()) {
            map.put(rowset.getString("fpersonid"), rowset.getString("fxtid"));
        }
        return map;
    }

	/**
	 * Reads fprocinstid, billId, isoption, isshowall and hismode from paramMap. It fills the keys
	 * history, taskMap, initiator, openIdMap, from and, for two sources, photoUrlMap. The order
	 * matters: getHistoryList, getTaskList and getInitPerson all add to userList before
	 * getOpenIdMap reads it. Calling getOpenIdMap earlier would leave users without an open id.
	 */
	public Map  getHistory(Context ctx,Map paramMap){
		Map resultMap = new HashMap();
		try {
            List userList = new ArrayList();
			String fprocinstid = (String) paramMap.get("fprocinstid");
            // The result is a quoted comma list, or "" when the lookup finds nothing or fails.
            // Every later query uses it to cover all bills of the process and not just billId.
            String allBillID =getAllBillId(fprocinstid,ctx);
            List hislist = getHistoryList(ctx,paramMap,userList,allBillID);
            String isoption = (String) paramMap.get("isoption");
            //是否显示处理意见,选项为0时
            if("0".equals(isoption)){
                // Opinion rows are appended to the same list, and the whole list is re-sorted
                // inside getOpinion.
                hislist = getOpinion(ctx,hislist,paramMap,allBillID);
            }
            // In hismode "jd" this call removes entries from hislist in place. The "history" value
            // stored next therefore no longer holds the entries that were moved into task groups.
            Map task = getTaskList(ctx,paramMap,hislist,userList,allBillID);
            resultMap.put("history",hislist);
            resultMap.put("taskMap",task);
            resultMap.put("initiator",getInitPerson(ctx,(String) paramMap.get("fprocinstid"),userList));
            // An exception from here on, such as one from the session lookup, ends up in the catch
            // below. The keys stored before it stay in the result.
            SessionInfo sessionInfo = SessionManager.currentSessionInfo();
            String from = sessionInfo.getFrom();
            Map<String,String> openIdMap = getOpenIdMap(ctx,userList, from);
            resultMap.put("openIdMap",openIdMap);
            resultMap.put("from",from);
            if ("wx".equals(from)){
            	resultMap.put("photoUrlMap",getWxUrlMap(ctx, openIdMap));//微信获取手机人员头像
            } else if ("dingtalk".equals(from)){
                // The corp id comes from the "Dingtalk" configuration item and is passed with the
                // open-id map so that photos can be looked up.
                ConfigurationItem dingtalkItem = XTServiceConfig.getInstance().getConfigurationItem("Dingtalk");
                String eid = dingtalkItem.getProperty("CorpId");
                HashMap<String, String> photoUrlMap = DingtalkAPIFactory.getDingTalkAPI("")
                		.getUseridPicture(eid, openIdMap);//钉钉获取人员头像
                resultMap.put("photoUrlMap",photoUrlMap);
            }
		} catch (Exception e) {			
			// The exception is only logged, so the caller cannot tell a failed call from an empty
			// history except by the missing keys.
			com.dornemex.bos.ctrl.kdf.data.logging.Logger.error(e, e.getMessage());	
		}			
		return resultMap;
	}

	/**
	 * Passes the open-id map and the third element of the configuration array to WXUtil.getWxPic.
	 * It prints the stack trace and returns null if that call throws.
	 */
	private Object getWxUrlMap(Context ctx, Map<String, String> openIdMap) {
		String[] cs = WXUtil.getWXConfig();
		Map<String, String> picMap = null;
		try {
			picMap = WXUtil.getWxPic(openIdMap,cs[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return picMap;
	}

	/**
	 * Reads option records for the bill, newest first, and turns the ones of types 0 to 3 into
	 * history entries appended to hislist. Each record's assignment gives the activity, and its
	 * next assignment gives the time and the process instance. Any exception is logged, and the
	 * list is returned with whatever was appended so far, without the final sort.
	 */
	private List getOpinion(Context ctx,List hislist,Map paramMap, String allBillID) throws Exception{
        try {
            String sql = "select  a.FNEXTHANDLERPERSONID,a.ftype,a.fcreatorid,a.fid," +
                    "a.FOPINION_L2 ,a.FCREATORID,a.FASSIGNMENTID ,a.FACTINSTID ,a.FNEXTASSIGNID,a.FNEXTHANDLERPERSONID,  " +
                    " ( SELECT top 1 pos1.fname_" + ctx.getLocale().toString() + " POSITIONNAME  FROM t_org_positionmember pom1, t_org_position pos1  WHERE pom1.fpositionid = pos1.fid " +
                    "     AND pom1.fisprimary = 1 and pom1.fpersonid= a.fpersonid) POSITIONNAME" + " from t_bas_option a   where ";
            if (StringUtils.isEmpty(allBillID)) {
                sql += "   a.fbillId = ? ";
            } else {
                // The "?" is still bound to billId, so the current bill is included even when it
                // is not among the process's business objects.
                sql += "   (a.fbillId in (" + allBillID + ") or a.fbillId = ?) ";
            }
            sql += " ORDER BY a.FCREATETIME   desc";

            String billId = (String) paramMap.get("billId");
            Object[] params = new Object[1];
            params[0] = billId;
            IRowSet rowset = DbUtil.executeQuery(ctx, sql, params);
            String fprocinstid = (String) paramMap.get("fprocinstid");
            String isshowall = (String) paramMap.get("isshowall");
            List personNameLst = new ArrayList();
            while (rowset.next()) {
                String fassignId = rowset.getString("fassignmentid");
                IEnactmentService service = EnactmentServiceFactory.createEnactService(ctx);
                AssignmentInfo assign = service.getAssignmentById(fassignId);
                String nextAssignId = rowset.getString("fnextassignid");
                if (StringUtils.isEmpty(nextAssignId)){
                    // Records with no next assignment use their own assignment, so the time and
                    // instance checks below still have an assignment to read.
                    nextAssignId = fassignId;
                }
                AssignmentInfo assign1 = service.getAssignmentById(nextAssignId);
                // The entry time is the creation time of the next assignment, formatted as
                // yyyy-MM-dd HH:mm:ss.
                long time = assign1.getCreatedTime().getTime();//处理的结束时间
                Date createTime = new Date(time);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String endTime = simpleDateFormat.format(createTime);
                String curprocinstid = assign1.getProcInstId();
                // With isshowall "0", a record is dropped when its next assignment belongs to a
                // different process instance. A null instance id is kept.
                if ("0".equals(isshowall) && curprocinstid != null && !curprocinstid.equals(fprocinstid))
                    continue;
                Map newMap = new HashMap();
                String opinion = rowset.getString("fopinion_l2");
                if (opinion == null)
                    opinion = "";
                String  nexthandlerpersonid = rowset.getString("fnexthandlerpersonid");
                String fpersonName =getPersonName(ctx,nexthandlerpersonid);
                String ftype = rowset.getString("ftype");
                List multiMap = new ArrayList();
                //只取处理类型为0、1、2、3的意见
                if(ftype!=null&&!"".equals(ftype)&&("0".equals(ftype)||"1".equals(ftype)||"2".equals(ftype)||"3".equals(ftype))){
                    newMap.put("fassignid", fassignId);
                    newMap.put("createTime", endTime);
                    //处理者
                    newMap.put("fpersonid", rowset.getString("fcreatorid"));
                    newMap.put("handlerContent", ftype);
                    newMap.put("factinstid", assign.getActInstId());
                    Locale locale = ctx.getLocale();
                    String curname = getPersonName(ctx,rowset.getString("fcreatorid"));
                    newMap.put("personName",curname);
                    //处理人的id
                    newMap.put("userid", rowset.getString("fcreatorid"));
                    //处理的活动节点id
                    newMap.put("actdefid", assign.getActDefId());

                    newMap.put("positionName", rowset.getString("positionname"));

                    // Integer.parseInt cannot fail here because the condition above limits ftype
                    // to "0".."3". The alias of the matching OptionType is used as the verb in the
                    // text.
                    String typename=OptionType.getEnum(Integer.parseInt(ftype)).getAlias();

                    // For ftype "2", creator A and next handler B, the text reads "【A】<alias>给【B】
                    // | 意见：<opinion>". Types 0 and 1 show the two assignments' activity names in
                    // place of the two person names.
                    String  opinion_new = "【"+curname+"】"+typename+"给"+"【"+fpersonName+"】"+" | 意见："+opinion;
                    if("0".equals(ftype)||"1".equals(ftype)){
                        opinion_new = "【"+assign.getActDefName(locale)+"】"+typename+"给"+"【"+assign1.getActDefName(locale)+"】"+" | 意见："+opinion;
                    }
                    newMap.put("opinion", opinion_new);
                    newMap.put("actdefname", assign.getActDefName(locale));
                    // The "isOption" marker separates these entries from approval records, which
                    // carry no "type" key.
                    newMap.put("type", "isOption");
                    newMap.put("esignature", "");
                    hislist.add(newMap);
                }
            }
            SortUtil sortClass = new SortUtil();
            // The sort runs only after all option rows are added, so the merged list follows
            // SortUtil's ordering and not the query's.
            Collections.sort(hislist, sortClass);
        } catch (Exception e) {
            com.dornemex.bos.ctrl.kdf.data.logging.Logger.error(e, e.getMessage());
        }

		return hislist;
	}

	/**
	 * Looks the id up first as a person and, only if that lookup throws, as a user. It returns ""
	 * for an empty id or when both lookups fail. If the person lookup returns null without
	 * throwing, the user lookup is not tried.
	 */
	private String getPersonName(Context ctx, String nexthandlerpersonid) {
		String fpersonName = "";
		if(!StringUtils.isEmpty(nexthandlerpersonid)){
			PersonInfo personinfo = null;
			try {
				personinfo = PersonFactory.getLocalInstance(ctx).getPersonInfo(new ObjectUuidPK(nexthandlerpersonid));
				if (personinfo != null) {
					fpersonName = personinfo.getName();
				}
			} catch (Exception e) {	
				try {
					UserInfo userinfo = UserFactory.getLocalInstance(ctx).getUserInfo(new ObjectUuidPK(nexthandlerpersonid));
					if (userinfo != null) {
						fpersonName = userinfo.getName();
					}
				} 
				catch (Exception e1) {	}

			}
		}
		
		return fpersonName;
	}

	//取流程发起人信息及其主职位
	private Map getInitPerson(Context ctx,String fprocinstid,List userList) throws BOSException, SQLException {
        // Joins users to the process instance on the initiator id. Only the first row is read;
        // with no matching instance the method returns an empty map and adds nothing to userList.
        String sql = "select u.fname_"+ ctx.getLocale().toString()+" name,p.fcreatedtime createtime , u.fnumber number,u.fid id," +
                "( SELECT top 1 pos1.fname_"+ ctx.getLocale().toString()+" POSITIONNAME  FROM t_org_positionmember pom1, t_org_position pos1  WHERE pom1.fpositionid = pos1.fid " +
                "     AND pom1.fisprimary = 1 and pom1.fpersonid= u.fpersonid) POSITIONNAME "+
                " from t_pm_user u  inner join t_wfr_procinst p on u.fid =p.finitiatorid  where p.fprocinstid =?";
        IRowSet rowset = DbUtil.executeQuery(ctx, sql, new Object[]{fprocinstid});
        Map data = new HashMap();
        if (rowset.next()) {
            String userid = rowset.getString("id"); //发起人的id
            // The initiator's user id is added so that getOpenIdMap also resolves the initiator.
            userList.add(userid);
            data.put("name", rowset.getString("name"));
            data.put("createTime", rowset.getString("createtime"));
            data.put("number", rowset.getString("number"));
            data.put("positionName", rowset.getString("positionname"));
            data.put("id", rowset.getString("id"));
        }
		return data;
	}
	
	/**
	 * Appends the quoted ids of direct child instances, one level deep only, to the given comma
	 * list. For "" and children c1 and c2 the result is "'c1','c2'".
	 */
	private String getChildProcinstid(String fprocinstid,Context ctx,String childProcinstid) throws Exception{
		String sql = "SELECT fprocinstid  FROM t_wfr_procinst where FPARENTPROCINSTID  =?";
		IRowSet  rowset1= DbUtil.executeQuery(ctx, sql, new Object[]{fprocinstid});
		while(rowset1.next()){
			String procinstid = rowset1.getString("fprocinstid");
			if(procinstid!=null){
				if(!"".equals(childProcinstid))
					childProcinstid+=",";
				childProcinstid+= "'"+procinstid+"'";
			}
		}						
		return childProcinstid;
	}
	
	/**
	 * Appends the parent instance id to the list it is given. Called with the child list "'c1'"
	 * and parent p, it returns "'c1','p'". Rows with a null parent are skipped.
	 */
	private String getparentProcinstid(String fprocinstid,Context ctx,String childProcinstid) throws Exception{
		String sql = "SELECT fparentprocinstid  FROM t_wfr_procinst where fprocinstid  =?";
		IRowSet  rowset1= DbUtil.executeQuery(ctx, sql, new Object[]{fprocinstid});
		while(rowset1.next()){
			String parentprocinstid = rowset1.getString("fparentprocinstid");
			if(parentprocinstid!=null){
				if(!"".equals(childProcinstid))
					childProcinstid+=",";
				childProcinstid+= "'"+parentprocinstid+"'";
			}
		}						
		return childProcinstid;
	}
	
	
	/**
	 * Loads the approval records of status 1 for the bill and the process bills, newest completed
	 * activity first, and turns each row into a map. Rows are also added to userList. If building
	 * or running the main query throws, a simpler fallback query runs, and isnew is set to false
	 * so that the loop knows the extra columns are missing.
	 */
	private List getHistoryList(Context ctx,Map paramMap,List userList,String allBillID) throws Exception{
					
		String billId = (String) paramMap.get("billId");
		String isshowall = (String) paramMap.get("isshowall");
		String fprocinstid = (String) paramMap.get("fprocinstid");
		String childProcinstid = "";
		childProcinstid = getChildProcinstid(fprocinstid, ctx, childProcinstid);	//当前节点的子流程
		childProcinstid = getparentProcinstid(fprocinstid,ctx,childProcinstid);		//当前节点的父流程
		boolean showRollBack = true;
		try {
			String isShowRollBackStr = ParamManager.getParamValue(ctx, null,
					"IS_SHOW_ROLLBACK_MUTIAPPROVEINFO");
			// The rows of type 10 stay visible when the parameter is empty or "true", and also
			// when reading it fails. Any other value hides them.
			showRollBack = StringUtils.isEmpty(isShowRollBackStr) || "true".equals(isShowRollBackStr);
		} catch (Exception e) {
			loggerApprove.error(e.getMessage(), e);
		}
		
		IRowSet rowset = null;
		boolean isnew = true;
		// Whether the column exists decides between the query that also selects the position
		// recorded with the approval and the one that does not.
		boolean multiapproveHasPosition = EASTableState.tableHasField(ctx, "t_bas_multiapprove", "fpositionname_l2");
		try {	
			// 拼接审批历史sql
			String hissql = multiapproveHasPosition ? 
					"SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid fassignid2,ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,"
						+ "m.FCreateTime createTime, p.FName_{locale} personName, "
						+ " (SELECT top 1 pos1.fname_{locale} POSITIONNAME  FROM t_org_positionmember pom1, t_org_position pos1  WHERE pom1.fpositionid = pos1.fid "
						+ "AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME,"
						+ " m.FPOSITIONNAME_{locale} MAINPOSITIONNAME, m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, "
						+ " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, " +
				          "actinst.fcomletetime,ad.fcreatedtime, " +
				          "(SELECT top 1 t2.fattachmentid || ',' || t1.FSIMPLENAME " +
				          "FROM T_BAS_attachment t1,T_WFR_ESIGNATURE t2 " +
				          "where t1.fid = t2.fattachmentid and m.FESIGNATUREID=t2.fid) ESIGNATURE " +
				          "FROM T_BAS_MultiApprove m " +
				          "INNER JOIN t_pm_user u ON m.FCreatorID =u.FID  " +
				          "LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID  " +
				          "LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID  " +
				          "LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
				          " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  " +
				          " WHERE m.FSTATUS = 1 "
				:
				"SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid fassignid2,ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,"+
                        "m.FCreateTime createTime, p.FName_{locale} personName, "+
                           " (SELECT top 1 pos1.fname_{locale} POSITIONNAME  FROM t_org_positionmember pom1, t_org_position pos1  WHERE pom1.fpositionid = pos1.fid "+
                           "AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME,"+
                            " m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, "+
                              " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, " +
                              "actinst.fcomletetime,ad.fcreatedtime, " +
                              "(SELECT top 1 t2.fattachmentid || ',' || t1.FSIMPLENAME " +
                              "FROM T_BAS_attachment t1,T_WFR_ESIGNATURE t2 " +
                              "where t1.fid = t2.fattachmentid and m.FESIGNATUREID=t2.fid) ESIGNATURE "+
                              "FROM T_BAS_MultiApprove  m " +
                              " INNER JOIN t_pm_user u ON m.FCreatorID =u.FID  "+
                              "LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID  "+
                              "LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID  "+
                              "LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
                              " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  " +
                              " WHERE m.FSTATUS = 1 ";
			// The {locale} placeholders in the column names are filled in from the language of the
			// context locale.
			hissql = SQLContants.getSqlByLocale(hissql,ctx.getLocale().getLanguage());
			if (StringUtils.isEmpty(allBillID)) {
				hissql += " and  m.FBillID = ? ";
			} else {
				hissql += " and  (m.FBillID in (" + allBillID + ") or m.FBillID = ?) ";
			}
			if(!showRollBack){
				hissql += " and  (m.FTYPE != 10) ";
			}
			if ("0".equals(isshowall)) {
				// These two placeholders come after the bill placeholder in the text, so the
				// parameter array below must list billId first and fprocinstid twice after it.
				hissql += " and (ad.FPROCINSTID=? or ado.FPROCINSTID=? ";
				// The child and parent list is inlined only when it is not empty, because an empty
				// "in ()" would not be valid SQL.
				if(!"".equals(childProcinstid))
					hissql += " or ad.FPROCINSTID in ("+childProcinstid+")"
				+  "  or ado.FPROCINSTID in ("+childProcinstid+")  ";
				hissql += ")";
			}
			// With isshowall "0" the array is {billId, fprocinstid, fprocinstid}; otherwise it is
			// just {billId}, which matches the single placeholder.
			Object[] params = "0".equals(isshowall) ? new Object[]{billId, fprocinstid,fprocinstid} : new Object[]{billId};
			hissql += "  ORDER BY actinst.FCOMLETETIME  desc";
				rowset = DbUtil.executeQuery(ctx, hissql,params);
				loggerApprove.error("getHistoryList hissql:" + hissql);
				loggerApprove.error("getHistoryList fprocinstid:" + fprocinstid);
				loggerApprove.error("getHistoryList childProcinstid:" + childProcinstid);
				loggerApprove.error("getHistoryList billId:" + billId);
		} catch (Exception e) {
            // The fallback selects neither MAINPOSITIONNAME nor ESIGNATURE and adds no type-10
            // filter. It runs outside any try, so a failure here propagates to getHistory.
            String hissql = SQLContants.getSqlByLocale(
                    "SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid  fassignid2,ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,"+
                            "m.FCreateTime createTime, p.FName_{locale} personName,"+
                            " (SELECT top 1 pos1.fname_{locale} POSITIONNAME  FROM t_org_positionmember pom1, t_org_position pos1  WHERE pom1.fpositionid = pos1.fid "+
                            "     AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME,"+
                            " m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, "+
                            " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, actinst.fcomletetime,ad.fcreatedtime "+
                            "FROM T_BAS_MultiApprove m "+
                            "INNER JOIN t_pm_user u ON m.FCreatorID =u.FID  "+
                            "LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID  "+
                            "LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID  "+
                            "LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
                            " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  "
                            +" WHERE    m.FSTATUS = 1 "
                    ,ctx.getLocale().getLanguage());
            if (StringUtils.isEmpty(allBillID)) {
                hissql += " and  m.FBillID = ? ";
            } else {
                hissql += " and  (m.FBillID in (" + allBillID + ") or m.FBillID = ?) ";
            }
            if ("0".equals(isshowall)) {
                hissql += " and (ad.FPROCINSTID=? or ado.FPROCINSTID=? ";
                if(!"".equals(childProcinstid))
                    hissql += " or ad.FPROCINSTID in ("+childProcinstid+")"
                            +  "  or ado.FPROCINSTID in ("+childProcinstid+")  ";
                hissql += ")";
            }
            hissql += "  ORDER BY actinst.FCOMLETETIME desc";
            Object[] params = "0".equals(isshowall) ? new Object[]{billId, fprocinstid, fprocinstid} : new Object[]{billId};
				rowset = DbUtil.executeQuery(ctx, hissql,params);
				// isnew false keeps the loop from reading the two columns that this query does not
				// select.
				isnew = false;
		}
		List multiMap = new ArrayList();
		List hislist = new ArrayList();

		while (rowset.next()){
			//处理者
			String usrid = rowset.getString("fpersonid");
			Map data = new HashMap();
			
			String factinstid1 = rowset.getString("factinstid1");
			String factinstid2 = rowset.getString("factinstid2");
			// Ids from the assignment detail table win; the assignment table fills in when the
			// detail join found no row.
			String factinstid = StringUtils.isEmpty(factinstid1) ? factinstid2 : factinstid1;
			
			String fassignid1 = rowset.getString("fassignid1");
			String fassignid2 = rowset.getString("fassignid2");
			String fassignid = StringUtils.isEmpty(fassignid1) ? fassignid2 : fassignid1;
			
			Date date = rowset.getDate("createtime");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String endTime = simpleDateFormat.format(date);
			data.put("createtime", endTime);

            //优先取任务明细中的活动，没有时取任务中的活动
            if(rowset.getString("actdefname")!=null){
                data.put("actdefid", rowset.getString("factdefid"));
                data.put("actdefname", rowset.getString("actdefname"));

            }else{
                data.put("actdefid", rowset.getString("factdefid2"));
                data.put("actdefname", rowset.getString("actdefnameover"));

            }
			//优先取审批记录中的职位，没有时取主职位
			String positionname = multiapproveHasPosition && isnew && !StringUtils.isEmpty(rowset.getString("mainpositionname")) ? 
					rowset.getString("mainpositionname") : rowset.getString("positionname");
			// The recorded approval position is read only when the new query ran and that column
			// exists. The && short-circuit keeps a missing column from being read; otherwise the
			// primary position is used.
			data.put("positionName", positionname);
			data.put("personName", rowset.getString("personname"));
			data.put("handlerContent", rowset.getString("handlerContent"));
			//处理人的id
			String userid = rowset.getString("useid");
			data.put("userid", userid);
			// One id is added per row, so userList can hold duplicates; the SQL IN clause and the
			// map keys absorb them later.
			userList.add(userid);
			
			data.put("fassignid", fassignid);
			data.put("factinstid", factinstid);
			data.put("fpersonid", rowset.getString("fpersonid"));
			data.put("cell", rowset.getString("fcell"));
			// Only the exact string "true" counts as agreed; null or any other value is labelled
			// as disagreed.
			if("true".equals(rowset.getString("ispass"))){//区分同意或者不同意
				data.put("ispass", "同意");
			}else{
				data.put("ispass", "不同意");
			}
			String opinion = rowset.getString("opinion");
			if (opinion == null) opinion = "";
			data.put("opinion", opinion);
			// "id" repeats the user id stored under "userid".
			data.put("id", rowset.getString("useid"));
			data.put("createTime", endTime);
			if(isnew){
				// The signature column holds the attachment id and simple name joined by a comma.
				// The fallback query stores "" instead.
				data.put("esignature", rowset.getString("esignature"));
			}else{
				data.put("esignature", "");
			}
			hislist.add(data);
		
			
		}	
		return hislist;
	}
	
	/**
	 * Collects the distinct business-object ids of the instance from both assignment tables as a
	 * quoted comma list. Ids b1 and b2 give "'b1','b2'". No rows, or any exception, give "", and
	 * callers then filter by billId alone.
	 */
	private String getAllBillId(String fprocinstid,Context ctx){
		String allBillId = "";
		try {
			String sql = "SELECT distinct FBIZOBJID FROM (select FBIZOBJID  from t_wfr_assigndetail where FPROCINSTID =? union "+
	                     "select FBIZOBJID  from t_wfr_assign where FPROCINSTID =? ) t";
			  IRowSet  rowset1 = DbUtil.executeQuery(ctx, sql, new Object[]{fprocinstid,fprocinstid});
			  while(rowset1.next()){
				  String billid = rowset1.getString("FBIZOBJID");
				  if(billid!=null){
					  if(!"".equals(allBillId))
						  allBillId+=",";
					  allBillId+= "'"+billid+"'";
				  }					  
			  }
			 
		} catch (Exception e) {
			
		}					
		return allBillId;
	}
	
	
	private Map getTaskList(Context ctx,Map paramMap,List hislist,List userList,String allBillID) throws Exception{
		
		String billId = (String) paramMap.get("billId");
		String fprocinstid = (String) paramMap.get("fprocinstid");
		String   hismode = (String) paramMap.get("hismode");
		// 拼接当前任务sql
		String tasksql = "select ass.fassignid,ass.fbizfunction,ass.factinstid,ass.factdefid,ass.factdefname_" + ctx.getLocale().toString() + " ACTNAME,"
				+ "ass.fcreatedtime CREATETIME,"
	            + " per.fname_" + ctx.getLocale().toString() + " PERSONNAME,pos.fname_" + ctx.getLocale().toString() + " POSITIONNAME,"
	            + " uu.FNUMBER,uu.fid USERID,uu.fpersonid,per.fcell  "
	            + " from t_wfr_assign ass left join t_pm_user uu on ass.fpersonuserid = uu.fid "
	            + " left join t_bd_person per on uu.fpersonid = per.fid   "
	            + " left join t_org_positionmember pom on per.fid =pom.fpersonid and pom.fisprimary = 1 "
	            + " left join t_org_position pos on pos.fid = pom.fpositionid  " 
	            + " where ass.FSTATE = 1";
		if (StringUtils.isEmpty(allBillID)) {
				tasksql += " and  ass.fbizobjid = ? ";
		} else {
				tasksql += " and  (ass.fbizobjid in (" + allBillID + ") or ass.fbizobjid = ?) ";
		}
		tasksql += "  order  by ass.fcreatedtime desc";
	    
		// Only billId is bound, since both filter variants contain exactly one placeholder.
		IRowSet rowset = DbUtil.executeQuery(ctx, tasksql,new Object[]{billId});
        Map<String,String> checkMap = new HashMap<String,String>();
        //流程图数据
        Map<String,Object> taskMap = new HashMap<String,Object>();
        while (rowset.next()) {
        	//人员
        	String fpersonid = rowset.getString("fpersonid");
        	//实例
        	String factinstid = rowset.getString("factinstid");
        	//活动
        	String actdefid = rowset.getString("factdefid");
        	List<Map<String,Object>> todoList = new ArrayList<Map<String,Object>>();
        	Map<String,Object> actDefMap = new HashMap<String,Object>();
        	if(taskMap.containsKey(actdefid)){
        		actDefMap = (Map<String, Object>) taskMap.get(actdefid);
        		todoList = (List<Map<String, Object>>) actDefMap.get("todoList");
        	}else{
        		actDefMap.put("actName", rowset.getString("actname"));
        		actDefMap.put("fbizfunction", rowset.getString("fbizfunction"));
        		taskMap.put(actdefid, actDefMap);
        		actDefMap.put("todoList", todoList);
        		actDefMap.put("shortPersonList", "");
        		List hisList = new ArrayList();
        		actDefMap.put("hisList", hisList);
        	}
        	String shortPersonList = (String) actDefMap.get("shortPersonList");
        	// The key concatenates person id and activity instance id, so one person appears once
        	// per activity instance. A null person id becomes the text "null" in the key.
        	if(!checkMap.containsKey(fpersonid+factinstid)){
        		
        		Map data = new HashMap();
            	
        		data.put("createTime", rowset.getString("createtime"));
        		String positionname = rowset.getString("positionname");
        		// A user without a primary position gets the fixed label "非职员用户".
        		data.put("positionName", StringUtils.isEmpty(positionname) ? "非职员用户" : positionname);
        		data.put("factinstid", factinstid);
        		data.put("fpersonid", fpersonid);
        		data.put("fassignid", rowset.getString("fassignid"));
        		String userid = rowset.getString("userid");
        		data.put("userid", userid);
            	userList.add(userid);
        		String personName = rowset.getString("personname");
        		// When the person name is empty, the user number is shown instead.
        		personName = StringUtils.isEmpty(personName) ? rowset.getString("FNUMBER") : personName;
        		// "".split(",") has length 1, so the first name is added without a comma. "A,B"
        		// has length 2, so C is added, while "A,B,C" has length 3 and stops further names.
        		if(shortPersonList.split(",").length<3){
        			if(shortPersonList.length()>0){
            			shortPersonList+=",";
            		}
            		shortPersonList += personName;
        		}
        		data.put("personName", personName);
        		data.put("cell", rowset.getString("fcell"));
        		
        		checkMap.put(fpersonid+factinstid, "1");
        		
        		
        		todoList.add(data);
        	}
        	// The name list is a new String after each append, so it must be written back to the
        	// group.
        	actDefMap.put("shortPersonList", shortPersonList);
        	
        }
        // iter.remove() changes the caller's list, which is why getHistory sees fewer history
        // entries in this mode. Both return paths give back the same map.
        if("jd".equals(hismode)){
        	Iterator iter = hislist.iterator();
        	while(iter.hasNext()){
        		Map data = (Map) iter.next();
        		String actdefid = (String) data.get("actdefid");
        		if(taskMap.containsKey(actdefid)){
        			Map actDefMap = (Map) taskMap.get(actdefid);
        			List hisList = (List) actDefMap.get("hisList");
        			hisList.add(data);
        			iter.remove();
        		}
        	}
            return taskMap;
		}
		return taskMap;
	}
	
	
}
