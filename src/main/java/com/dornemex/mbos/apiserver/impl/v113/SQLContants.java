/*
 * Holds the SQL text for the workflow queries: pending and handled assignments, processes a user
 * started, their counts, pass-around feedback messages, circulation views and approval history.
 * Nearly every query takes a user or record id as a positional ? parameter. Constants ending in
 * _LOCALE, and the detail, circulation and approval-history queries, contain a {locale} token.
 * That token must be replaced through getSqlByLocale before the statement is prepared, or it stays
 * inside the column names. The other constants hard-code the _l2 column suffix, and sqlMap gives
 * four of those fixed list queries string keys.
 */
package com.dornemex.mbos.apiserver.impl.v113;

import java.util.HashMap;
import java.util.Map;

public class SQLContants {
    /**
     * Pending assignments of one user: states 1 and 2 that have a read record, fissendmsg = 1 and
     * a business object set; the one ? is the person user id. Despite its alias, fstate carries
     * the activity definition name, and ftime is the creation time.
     */
    public static String SQLTODO = "select a. fpersonuserid,a.fbizfunction,b.fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid, " +
            " fsender_l2 fsenderName,fsubject_L2 fsubject,fcreatedtime ftime,factdefname_l2 fstate FROM t_wfr_assign a, t_bas_assignread b WHERE " +
            " a.fassignid = b.fassignid " +
            " AND a.fstate IN (1, 2) AND a.fissendmsg = 1 " +
            "  and fbizobjid is not null " +
            " and fpersonuserid =? ";

    /**
     * Assignment history of one user, from the assignment detail table joined to its process
     * instance, with the process initiator as sender. foptiontype takes one option type for the
     * same activity instance, skipping type 2 options the user created. No fissendmsg or state
     * filter applies here, unlike DONECOUNT, so this list can hold more rows than that count.
     */
    public static String SQLDONE = "select  b.finitiatorid fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid, " +
            " b.finitiatorname_l2 fsenderName,fsubject_L2 fsubject,a.fendtime ftime,a.fpersonusername_l2,a.fstate,a.factdefname_l2, " +
            " (select top 1 ftype from t_bas_option where  FACTINSTID = a.FACTINSTID  and ( FCREATORID != a.FPERSONUSERID or FTYPE !=2) ) foptiontype" +
            " FROM t_wfr_assigndetail a, t_wfr_procinst b" +
            " WHERE  a.fprocinstid = b.fprocinstid " +
            " and fsubject_L2 is not null  " +
            " and fbizobjid is not null  " +
            " and a.fpersonuserid =? ";
    /**
     * Top-level processes (no parent activity instance) started by the given initiator that are
     * completed or aborted; MYDONECOUNT counts only completed ones, so aborted processes appear
     * here but are not counted.
     */
    public static String SQLMYDONE = "select a.finitiatorid,a.fprocinstid,a.fstate,a.finitiatorname_l2,a.flaststatetime ftime,a.fprocdefname_l2 fsubject1,a.fprocinsttopic_l2 fsubject from t_wfr_procinst a where a.fstate in ('closed.completed','closed.aborted') "
            + " and a.fparentactinstid is  null and   finitiatorid =? ";
    /**
     * Top-level processes the initiator started that are still running or suspended; MYDOINGCOUNT
     * applies the same filter, so list size and count agree.
     */
    public static String SQLMYDOING = "select  a.finitiatorid,a.fprocinstid,a.fstate,a.finitiatorname_l2,a.flaststatetime ftime,a.fprocdefname_l2 fsubject1,a.fprocinsttopic_l2 fsubject from t_wfr_procinst a where  a.fstate in ('open.running','open.not_running.suspended')  "
            + " and a.fparentactinstid is  null and   finitiatorid =? ";
    /**
     * Three parameters in order: next assignment id, activity instance id, next handler person id.
     * Opinions addressed to the next assignment match directly; other opinions of the activity
     * instance match when meant for that handler or when their type is not 3. The left join keeps
     * opinions whose creator has no user row, with a null name.
     */
    public static String ADDOPINION = "select c.ftype,c.FOpinion_L2 as opinion,b.FNAME_L2 as name  from t_bas_option c LEFT OUTER JOIN T_PM_user  b on c.FCREATORID  = b.FID  WHERE c.FNEXTASSIGNID=? or (c.FACTINSTID =? and (c.FNEXTHANDLERPERSONID=? or c.ftype!=3))";

    //统计数量
    public static String TODOCOUNT="select  count(*)  cc  FROM t_wfr_assign a, t_bas_assignread b WHERE " +
            " a.fassignid = b.fassignid " +
            " AND a.fstate IN (1, 2) AND a.fissendmsg = 1 " +
            "  and fbizobjid is not null " +
            " and fpersonuserid =?  ";

    /**
     * Counts handled assignments with fissendmsg = 1 and detail state 8 or 16 only, a narrower set
     * than SQLDONE returns.
     */
    public static String DONECOUNT="select   count(*) cc  FROM t_wfr_assigndetail a, t_wfr_procinst b WHERE " +
            " a.fprocinstid = b.fprocinstid " +
            " and fsubject_L2 is not null  " +
            " and fbizobjid is not null and a.fissendmsg=1  and (  a.fstate=8 or a.fstate=16 ) " +
            " and a.fpersonuserid =? ";

    public static String MYDONECOUNT="select count(*)  cc  from t_wfr_procinst a where a.fstate='closed.completed'  "+
            "  and a.fparentactinstid is  null and   a.finitiatorid =? ";

    public static String MYDOINGCOUNT="select   count(*) cc   from t_wfr_procinst a where  a.fstate in ('open.running','open.not_running.suspended') "+
            "  and a.fparentactinstid is  null and  a.finitiatorid =? ";

    //传阅未阅数量
    public static String  PASSCOUNT="select count(*) cc  from t_bas_message C,T_WFR_PassComment A,t_pm_user B  " +
            " where b.fid=c.freceiver and A.fpersonid =b.fpersonid and c.fsourceid=a.fbillId and a.ftype='feedback' " +
            " and  c.fsourceids  like '%PASS::%'  " +
            " and  charindex(A.fpassid,c.fsourceids)>0 and c.freceiver = ? " +
            " and a.fupdatetime is null ";

    /**
     * Pending list with an urge flag. Parameters go in the order receiver id, then person user id,
     * because the message subquery comes first in the text. IFURGE is 1 when a message to that
     * receiver with biz type 40 refers to the assignment. DISTINCT works on source id and biz type
     * together, so an assignment with messages of two types yields two rows. FOPTIONTYPE comes
     * from the newest option of the activity instance, under the same handler and creator filters
     * as the opinion query.
     */
    public static String TODO_ODER_WIRH_URGE = "SELECT A.FPERSONUSERID,A.FBIZFUNCTION,B.FSENDERID,A.FPROCINSTID,A.FASSIGNID,A.FBIZOBJID,  "
            + "B.FSENDER_L2 FSENDERNAME,A.FSUBJECT_L2 FSUBJECT,A.FCREATEDTIME FTIME,A.FACTDEFNAME_L2 FSTATE, "
            + "(SELECT top 1 ftype FROM t_bas_option d WHERE ((((d.FACTINSTID = a.FACTINSTID AND (d.FNEXTHANDLERPERSONID = a.FPERSONUSERID OR (d.FTYPE != 3))) AND ((d.FCREATORID != a.FPERSONUSERID) OR (d.FTYPE != 2))) AND d.FCREATETIME = (SELECT max(m.FCREATETIME) FROM t_bas_option M WHERE d.FACTINSTID = m.FACTINSTID)) AND ((d.FCREATORID != a.FPERSONUSERID) OR (d.FTYPE != 2)))) FOPTIONTYPE, "
            + "(CASE WHEN C.FBIZTYPE = 40 THEN 1 ELSE 0 END) AS IFURGE " +
            "FROM  T_WFR_ASSIGN A INNER JOIN T_BAS_ASSIGNREAD B ON A.FASSIGNID = B.FASSIGNID  "
            + "LEFT OUTER JOIN (SELECT DISTINCT FSOURCEID, FBIZTYPE FROM T_BAS_MESSAGE WHERE FRECEIVER = ? )  C ON C.FSOURCEID=B.FASSIGNID "
            + "WHERE  A.FSTATE IN (1, 2) AND A.FISSENDMSG = 1 AND A.FBIZOBJID IS NOT NULL "
            + " AND A.FPERSONUSERID  = ?  ";

    /**
     * Same rows as SQLTODO, with the sender, subject and activity name columns chosen by the
     * {locale} suffix.
     */
    public static String SQLTODO_LOCALE = "select a. fpersonuserid,a.fbizfunction,b.fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid, " +
            " fsender_{locale} fsenderName,fsubject_{locale} fsubject,fcreatedtime ftime,factdefname_{locale} fstate FROM t_wfr_assign a, t_bas_assignread b WHERE " +
            " a.fassignid = b.fassignid " +
            " AND a.fstate IN (1, 2) AND a.fissendmsg = 1 " +
            "  and fbizobjid is not null " +
            " and fpersonuserid =? ";

    public static String SQLDONE_LOCALE = "select  b.finitiatorid fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid, " +
            " b.finitiatorname_{locale} fsenderName,fsubject_{locale} fsubject,a.fendtime ftime,a.fpersonusername_{locale},a.fstate,a.factdefname_{locale}, " +
            " (select top 1 ftype from t_bas_option where  FACTINSTID = a.FACTINSTID  and ( FCREATORID != a.FPERSONUSERID or FTYPE !=2) ) foptiontype" +
            " FROM t_wfr_assigndetail a, t_wfr_procinst b WHERE " +
            " a.fprocinstid = b.fprocinstid " +
            " and fsubject_{locale} is not null  " +
            " and fbizobjid is not null  " +
            " and a.fpersonuserid =? ";
    /**
     * Returns the same columns as SQLDONE_LOCALE but puts a null foptiontype in place of the
     * per-row option subquery, so code reading foptiontype still finds the column.
     */
    public static String SQLDONE_LOCALE_NO_OPTIONS = "select  b.finitiatorid fsenderid,a.fprocinstid,a.fassignid,a.fbizobjid, " +
            " b.finitiatorname_{locale} fsenderName,fsubject_{locale} fsubject,a.fendtime ftime,a.fpersonusername_{locale},a.fstate,a.factdefname_{locale}, " +
            " null as foptiontype" +
            " FROM t_wfr_assigndetail a, t_wfr_procinst b WHERE " +
            " a.fprocinstid = b.fprocinstid " +
            " and fsubject_{locale} is not null  " +
            " and fbizobjid is not null  " +
            " and a.fpersonuserid =? ";
    public static String SQLMYDONE_LOCALE = "select a.finitiatorid,a.fprocinstid,a.fstate,a.finitiatorname_{locale},a.flaststatetime ftime,a.fprocdefname_{locale} fsubject1,a.fprocinsttopic_{locale} fsubject from t_wfr_procinst a where a.fstate in ('closed.completed','closed.aborted') "
            + "and a.fparentactinstid is  null and   finitiatorid =? ";
    public static String SQLMYDOING_LOCALE = "select  a.finitiatorid,a.fprocinstid,a.fstate,a.finitiatorname_{locale},a.flaststatetime ftime,a.fprocdefname_{locale} fsubject1,a.fprocinsttopic_{locale} fsubject from t_wfr_procinst a where  a.fstate in ('open.running','open.not_running.suspended')  "
            + " and a.fparentactinstid is  null and   finitiatorid =? ";
    /**
     * Locale form of ADDOPINION; the three parameters keep the same order.
     */
    public static String ADDOPINION_LOCALE = "select c.ftype,c.FOpinion_{locale} as opinion,b.FNAME_{locale} as name  from t_bas_option c LEFT OUTER JOIN T_PM_user  b on c.FCREATORID  = b.FID  WHERE c.FNEXTASSIGNID=? or (c.FACTINSTID =? and (c.FNEXTHANDLERPERSONID=? or c.ftype!=3))";


    /**
     * Locale form of DONECOUNT, filtering on the localized subject column instead of fsubject_L2.
     */
    public static String DONECOUNT_LOCALE="select   count(*) cc  FROM t_wfr_assigndetail a, t_wfr_procinst b WHERE " +
            " a.fprocinstid = b.fprocinstid " +
            " and fsubject_{locale} is not null  " +
            " and fbizobjid is not null and a.fissendmsg=1  and (  a.fstate=8 or a.fstate=16 ) " +
            " and a.fpersonuserid =? ";



    public static String TODO_ODER_WIRH_URGE_LOCALE = "SELECT A.FPERSONUSERID,A.FBIZFUNCTION,B.FSENDERID,A.FPROCINSTID,A.FASSIGNID,A.FBIZOBJID," +
            "B.FSENDER_{locale} FSENDERNAME,A.FSUBJECT_{locale} FSUBJECT,A.FCREATEDTIME FTIME,A.FACTDEFNAME_{locale} FSTATE," +
            "(SELECT top 1 ftype FROM t_bas_option d WHERE ((((d.FACTINSTID = a.FACTINSTID AND (d.FNEXTHANDLERPERSONID = a.FPERSONUSERID OR (d.FTYPE != 3))) AND ((d.FCREATORID != a.FPERSONUSERID) OR (d.FTYPE != 2))) AND d.FCREATETIME = (SELECT max(m.FCREATETIME) FROM t_bas_option M WHERE d.FACTINSTID = m.FACTINSTID)) AND ((d.FCREATORID != a.FPERSONUSERID) OR (d.FTYPE != 2)))) FOPTIONTYPE, " +
            "(CASE WHEN C.FBIZTYPE = 40 THEN 1 ELSE 0 END) AS IFURGE " +
            "FROM  T_WFR_ASSIGN A INNER JOIN T_BAS_ASSIGNREAD B ON A.FASSIGNID = B.FASSIGNID  " +
            "LEFT OUTER JOIN (SELECT DISTINCT FSOURCEID, FBIZTYPE FROM T_BAS_MESSAGE WHERE FRECEIVER = ?) " +
            " C ON C.FSOURCEID=B.FASSIGNID WHERE  A.FSTATE IN (1, 2) AND A.FISSENDMSG = 1 AND A.FBIZOBJID IS NOT NULL " +
            " AND A.FPERSONUSERID  = ?  ";

    /**
     * Drops the newest-option subquery and returns a null FOPTIONTYPE in the same position,
     * keeping the column order identical to the form with options.
     */
    public static String TODO_ODER_WIRH_URGE_LOCALE_NO_OPTIONS = "SELECT A.FPERSONUSERID,A.FBIZFUNCTION,B.FSENDERID,A.FPROCINSTID,A.FASSIGNID,A.FBIZOBJID," +
            "B.FSENDER_{locale} FSENDERNAME,A.FSUBJECT_{locale} FSUBJECT,A.FCREATEDTIME FTIME,A.FACTDEFNAME_{locale} FSTATE," +
            "null as FOPTIONTYPE, " +
            "(CASE WHEN C.FBIZTYPE = 40 THEN 1 ELSE 0 END) AS IFURGE " +
            "FROM  T_WFR_ASSIGN A INNER JOIN T_BAS_ASSIGNREAD B ON A.FASSIGNID = B.FASSIGNID  " +
            "LEFT OUTER JOIN (SELECT DISTINCT FSOURCEID, FBIZTYPE FROM T_BAS_MESSAGE WHERE FRECEIVER = ?) " +
            " C ON C.FSOURCEID=B.FASSIGNID WHERE  A.FSTATE IN (1, 2) AND A.FISSENDMSG = 1 AND A.FBIZOBJID IS NOT NULL " +
            " AND A.FPERSONUSERID  = ?  ";

    /**
     * Pass-around feedback messages received by the user that already have an update time, sent
     * within the last 30 days, newest first. A message matches a pass comment when the comment's
     * bill is the message source and its pass id occurs inside fsourceids, which must contain
     * PASS::.
     */
    public final static String SQLPASSASSIGNLIST_MYRECIVE =		
			" select  c.fid,c.fsendtime,c.fsender_l2,c.fbody_l2,c.ftitle_l2,c.fsourceid,c.fsourceids,c.freceiver,A.FPASSID,a.fupdatetime  from t_bas_message C,T_WFR_PassComment A,t_pm_user B  "+
			" where b.fid=c.freceiver and A.fpersonid =b.fpersonid and c.fsourceid=a.fbillId and a.ftype='feedback' "+
			" and  c.fsourceids  like '%PASS::%'  "+
			" and  charindex(A.fpassid,c.fsourceids)>0 and c.freceiver = ? " +
			" and DATEDIFF(DD, c.fsendtime,NOW())<30 "+
			" and a.fupdatetime is not null order by  c.fsendtime desc";

    /**
     * Received pass messages still without an update time, with no 30-day limit; this is the same
     * row set that PASSCOUNT counts.
     */
    public final static String SQLPASSASSIGNLIST_MYRECIVE1 =		
			" select  c.fid,c.fsendtime,c.fsender_l2,c.fbody_l2,c.ftitle_l2,c.fsourceid,c.fsourceids,c.freceiver,A.FPASSID,a.fupdatetime  from t_bas_message C,T_WFR_PassComment A,t_pm_user B  "+
			" where b.fid=c.freceiver and A.fpersonid =b.fpersonid and c.fsourceid=a.fbillId and a.ftype='feedback' "+
			" and  c.fsourceids  like '%PASS::%'  "+
			" and  charindex(A.fpassid,c.fsourceids)>0 and c.freceiver = ? " +
			"and a.fupdatetime is  null order by c.fsendtime desc ";
			
	/**
	 * Messages sent for the given id. The parameter is matched as a substring of fsourceids, so an
	 * id contained in a longer one also matches. Only answered comments from the last 30 days are
	 * returned, newest first.
	 */
	public final static String SQLPASSASSIGNLIST_MYSEND =		
			" select  c.fid,c.fsendtime,c.fsender_l2,c.fbody_l2,c.ftitle_l2,c.fsourceid,c.fsourceids,c.freceiver,A.FPASSID,a.fupdatetime  from t_bas_message C,T_WFR_PassComment A,t_pm_user B  "+
			" where b.fid=c.freceiver and A.fpersonid =b.fpersonid and c.fsourceid=a.fbillId  and a.ftype='feedback' "+
			" and  c.fsourceids  like '%PASS::%'   "+
			" and  charindex(A.fpassid,c.fsourceids)>0 and  c.fsourceids like '%' || ? || '%'  "+
			" and DATEDIFF(DD, c.fsendtime,NOW())<30  "+
			" and a.fupdatetime is  not null order by c.fsendtime desc";
			
	/**
	 * Sent pass messages whose comments have no update time yet, with no date limit.
	 */
	public final static String SQLPASSASSIGNLIST_MYSEND1 =		
			" select  c.fid,c.fsendtime,c.fsender_l2,c.fbody_l2,c.ftitle_l2,c.fsourceid,c.fsourceids,c.freceiver,A.FPASSID,a.fupdatetime  from t_bas_message C,T_WFR_PassComment A,t_pm_user B  "+
			" where b.fid=c.freceiver and A.fpersonid =b.fpersonid and c.fsourceid=a.fbillId  and a.ftype='feedback' "+
			" and  c.fsourceids  like '%PASS::%'   "+
			" and  charindex(A.fpassid,c.fsourceids)>0 and  c.fsourceids like '%' || ? || '%' and a.fupdatetime is  null  " +
            " order by c.fsendtime desc";

    /**
     * The view's ID column is returned under the name FSOURCEIDS, and the sender's rows come
     * oldest first.
     */
    public final static String SQLPOSTCIRCULATE_LOCALE =
            "SELECT FTITLE_{locale},FSENDERID,FSENDTIME,ID FSOURCEIDS " +
                    " FROM T_WFR_POSTCIRCULATE_VIEW WHERE FSENDERID = ? ORDER BY FSENDTIME ";

    /**
     * FSOURCEID is selected twice, so positional readers find it at columns 6 and 7, with
     * FSOURCEIDS at 8 and FRECEIVER at 9. Rows are ordered by NUM, then receive time.
     */
    public final static String SQLRECEIVECIRCULATE_LOCALE =
            "SELECT FID,FSENDTIME,FSENDER_{locale},FBODY_{locale},FTITLE_{locale},FSOURCEID,FSOURCEID,FSOURCEIDS,FRECEIVER " +
            " FROM T_WFR_RECEIVECIRCULATE_VIEW WHERE FRECEIVER = ? ORDER BY NUM ASC,FRECEIVETIME ";

    /**
     * Feedback comment counts for one pass id, grouped by status and also by update time, so one
     * status can give several rows. For example, three comments of one status, two with no update
     * time and one updated, give NUM 2 and NUM 1.
     */
    public final static String SQLPASSASSIGN_MYPOSTSTATUSCOUNT =
            "SELECT FPASSID,FSTATUS,FUPDATETIME,COUNT(*) NUM " +
                    " FROM T_WFR_PASSCOMMENT WHERE FTYPE ='feedback' AND FPASSID = ? GROUP BY FPASSID,FSTATUS,FUPDATETIME";

    /**
     * Same grouping limited to one person; parameters are the pass id, then the person id.
     */
    public final static String SQLPASSASSIGN_MYRECEIVESTATUSCOUNT =
            "SELECT FPASSID,FSTATUS,FUPDATETIME,COUNT(*) NUM " +
                    " FROM T_WFR_PASSCOMMENT WHERE FTYPE ='feedback' AND FPASSID = ? AND FPERSONID = ?" +
                    " GROUP BY FPASSID,FSTATUS,FUPDATETIME";

    /**
     * Messages of one source id; FID is selected twice, at columns 1 and 4.
     */
    public final static String SQLPASSASSIGNDETAIL_MESSAGE =
            "SELECT FID,FSENDTIME,fsender_{locale},FID,ftitle_{locale},fbody_{locale},FSOURCEID,FSOURCEIDS,FRECEIVER,FSENDERID " +
                    "FROM T_BAS_MESSAGE WHERE FSOURCEID= ? ";

    /**
     * Feedback comments of one bill, with the commenter's user id under the alias uerid.
     */
    public final static String SQLPASSASSIGNDETAIL_PASSCOMMEN =
            "select a.fcreatetime,a.fcomment_{locale},a.fpassid,a.fpersonid,a.fupdatetime,b.fid uerid " +
            "from T_WFR_PassComment A,t_pm_user B " +
            " where A.fpersonid=B.fpersonid  and  a.ftype='feedback' and a.fbillid= ? ";

    /**
     * Approval records with status 1 and no bound parameter; the text ends inside the WHERE
     * clause, so further AND conditions can be appended. Each record's assignment is looked up in
     * both the detail table and the live assignment table, giving the *1 and *2 columns.
     * POSITIONNAME is one primary position of the approver.
     */
    public final static String SQLAPPROVE_HIS =
            "SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid  fassignid2," +
            "ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,m.FCreateTime createTime, p.FName_{locale} personName, " +
            "(SELECT top 1 pos1.fname_{locale} POSITIONNAME " +
            " FROM t_org_positionmember pom1, t_org_position pos1 " +
            " WHERE pom1.fpositionid = pos1.fid     " +
            " AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME, m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, " +
            " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, actinst.fcomletetime,ad.fcreatedtime " +
            "FROM T_BAS_MultiApprove m INNER JOIN t_pm_user u ON m.FCreatorID =u.FID " +
            " LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID " +
            " LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID " +
            " LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
            " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  " +
            " WHERE   " +
            " m.FSTATUS = 1 ";

    /**
     * Adds ESIGNATURE, the attachment id and the file's simple name joined by a comma; it is null
     * when the record has no matching electronic signature.
     */
    public final static String SQLAPPROVE_HIS_ESIGNATURE =
            "SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid fassignid2," +
            "ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,m.FCreateTime createTime, p.FName_{locale} personName, " +
            " (SELECT top 1 pos1.fname_{locale} POSITIONNAME " +
            " FROM t_org_positionmember pom1, t_org_position pos1 " +
            " WHERE pom1.fpositionid = pos1.fid AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME, m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, " +
            " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, actinst.fcomletetime,ad.fcreatedtime, " +
            "(SELECT top 1 t2.fattachmentid || ',' || t1.FSIMPLENAME FROM T_BAS_attachment t1,T_WFR_ESIGNATURE t2 where t1.fid = t2.fattachmentid and m.FESIGNATUREID=t2.fid) ESIGNATURE " +
            "FROM T_BAS_MultiApprove  m  INNER JOIN t_pm_user u ON m.FCreatorID =u.FID " +
            " LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID " +
            " LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID " +
            " LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
            " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  " +
            " WHERE " +
            "m.FSTATUS = 1 " ;

    /**
     * Adds MAINPOSITIONNAME, the position name stored on the approval record itself, next to the
     * approver's primary position from the organisation tables, and keeps the e-signature column.
     */
    public final static String SQLAPPROVE_HIS_POSITION =
            "SELECT p.fid fpersonid,p.fcell,ad.fassignid fassignid1,ad.fprocinstid,ad.factdefid factdefid,ado.factdefid factdefid2,ado.fassignid fassignid2," +
            "ad.factinstid factinstid1,ado.factinstid  factinstid2,m.FID id,u.fid useid,m.FCreateTime createTime, p.FName_{locale} personName, " +
            " (SELECT top 1 pos1.fname_{locale} POSITIONNAME " +
            " FROM t_org_positionmember pom1, t_org_position pos1 " +
            " WHERE pom1.fpositionid = pos1.fid AND pom1.fisprimary = 1 and pom1.fpersonid= p.fid) POSITIONNAME, " +
            "m.FPOSITIONNAME_{locale} MAINPOSITIONNAME, " +
            "m.FOpinion_{locale} opinion, m.FHandlerContent handlerContent, m.FBillID billid, " +
            " m.FIsPass ispass,ad.FACTDEFNAME_{locale} actdefName,ado.FACTDEFNAME_{locale} actdefNameOver, actinst.fcomletetime,ad.fcreatedtime, " +
            "(SELECT top 1 t2.fattachmentid || ',' || t1.FSIMPLENAME FROM T_BAS_attachment t1,T_WFR_ESIGNATURE t2 where t1.fid = t2.fattachmentid and m.FESIGNATUREID=t2.fid) ESIGNATURE " +
            "FROM T_BAS_MultiApprove m INNER JOIN t_pm_user u ON m.FCreatorID =u.FID " +
            " LEFT OUTER JOIN T_WFR_AssignDetail  ad ON m.FASSIGNMENTID =ad.FASSIGNID " +
            " LEFT OUTER JOIN T_WFR_Assign ado ON m.FASSIGNMENTID =ado.FASSIGNID " +
            " LEFT OUTER JOIN t_wfr_actinst  actinst ON ad.FACTINSTID  =actinst.factinstid  " +
            " INNER JOIN t_bd_person p ON u.fpersonid = p.fid  " +
            " WHERE " +
            "m.FSTATUS = 1 " ;


    public static Map<String, String> sqlMap = new HashMap<>();
    static{
        sqlMap.put("todo", SQLTODO);
        sqlMap.put("havedo", SQLDONE);
        sqlMap.put("myhavedo", SQLMYDONE);
        sqlMap.put("mydoing",SQLMYDOING);
    }

    /**
     * Replaces every {locale} token with the given suffix, so with locale l2 the text
     * fsubject_{locale} becomes fsubject_l2; text without the token comes back unchanged. The
     * suffix becomes part of the column names, so it must match a column set that exists.
     */
    public static String getSqlByLocale(String sql, String locale) {

        sql = sql.replace("{locale}", locale);
        return sql;
    }
}
