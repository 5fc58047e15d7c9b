package com.dornemex.mbos.apiserver.impl.v113;

import com.dornemex.mbos.api.ServiceApi_V113;
import com.dornemex.mbos.apiserver.impl.v112.ServiceApi_V112_Impl;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Link 1.13 of the API chain (missing from the first commit). Its workflow calls are [workflow]'s:
 * until they are written, each answers as a method the API does not have.
 */
public class ServiceApi_V113_Impl extends ServiceApi_V112_Impl implements ServiceApi_V113 {

    private Logger logger = Logger.getLogger(ServiceApi_V113_Impl.class);

    @Override
    public String getVersion() {
        return "1.13";
    }

    /** Placeholder of a workflow call not written yet ([workflow] replaces these). */
    protected String notWritten(String apiMethod) {
        throw new MBosException(ErrorCode.ActionMethodNotFound, apiMethod);
    }

    public String getList(Map<String, String> param) throws IOException { return notWritten("getList"); }
    public String getBillTypeAndCount(Map<String, String> param) throws IOException { return notWritten("getBillTypeAndCount"); }
    public String getCount(Map<String, String> param) throws IOException { return notWritten("getCount"); }
    public String approveInit(Map<String, String> param) throws IOException { return notWritten("approveInit"); }
    public String estimateNode(Map<String, String> param) throws IOException { return notWritten("estimateNode"); }
    public String getDetail(Map<String, String> param) throws IOException { return notWritten("getDetail"); }
    public String rollbackAssignment(Map<String, String> param) throws IOException { return notWritten("rollbackAssignment"); }
    public String getSelectPolicy(Map<String, String> param) throws IOException { return notWritten("getSelectPolicy"); }
    public String submitApprove(Map<String, String> param) throws IOException { return notWritten("submitApprove"); }
    public String executeQueryForPassAssign(Map<String, String> param) throws IOException { return notWritten("executeQueryForPassAssign"); }
    public String forward(Map<String, String> param) throws IOException { return notWritten("forward"); }
    public String allowForward(Map<String, String> param) throws IOException { return notWritten("allowForward"); }
    public String passAssign(Map<String, String> param) throws IOException { return notWritten("passAssign"); }
    public String joinApprover(Map<String, String> param) throws IOException { return notWritten("joinApprover"); }
    public String getDesignPerson(Map<String, String> param) throws IOException { return notWritten("getDesignPerson"); }
    public String submitPassComment(Map<String, String> param) throws IOException { return notWritten("submitPassComment"); }
    public String getAttachment(Map<String, String> param) throws IOException { return notWritten("getAttachment"); }
    public String getAttachmentAsBytes(Map<String, String> param) throws IOException { return notWritten("getAttachmentAsBytes"); }
    public String appendActivity(Map<String, String> param) throws IOException { return notWritten("appendActivity"); }
    public String appendOpinion(Map<String, String> param) throws IOException { return notWritten("appendOpinion"); }
    public String getActNextPersonAttributes(Map<String, String> param) throws IOException { return notWritten("getActNextPersonAttributes"); }
    public String ifExistEmptyPersonWhenPostParticipants(Map<String, String> param) throws IOException { return notWritten("ifExistEmptyPersonWhenPostParticipants"); }
    public String getDecisionItems(Map<String, String> param) throws IOException { return notWritten("getDecisionItems"); }
    public String submitDecision(Map<String, String> param) throws IOException { return notWritten("submitDecision"); }
    public String getProcinstState(Map<String, String> param) throws IOException { return notWritten("getProcinstState"); }
    public String quickApprove(Map<String, String> param) throws IOException { return notWritten("quickApprove"); }
    public String findPostParticipants(Map<String, String> param) throws IOException { return notWritten("findPostParticipants"); }
    public String getApproveHistory(Map<String, String> param) throws IOException { return notWritten("getApproveHistory"); }
    public String getPic(Map<String, String> param) throws IOException { return notWritten("getPic"); }
    public String getPerson(Map<String, String> param) throws IOException { return notWritten("getPerson"); }
    public String getPassAssignCount(Map<String, String> param) throws IOException { return notWritten("getPassAssignCount"); }
    public String getProcinstCreateTime(Map<String, String> param) throws IOException { return notWritten("getProcinstCreateTime"); }
    public String passCommonDetail(Map<String, String> param) throws IOException { return notWritten("passCommonDetail"); }
    public String passAssignList(Map<String, String> param) throws IOException { return notWritten("passAssignList"); }
    public String getXtidByUserId(Map<String, String> param) throws IOException { return notWritten("getXtidByUserId"); }
    public String getPersonById(Map<String, String> param) throws IOException { return notWritten("getPersonById"); }
    public String getAllOrgInfo(Map<String, String> param) throws IOException { return notWritten("getAllOrgInfo"); }
    public String getSignImg(Map<String, String> param) throws IOException { return notWritten("getSignImg"); }
    public String getSelectPersonNew(Map<String, String> param) throws IOException { return notWritten("getSelectPersonNew"); }
    public String createYzjGroup(Map<String, String> param) throws IOException { return notWritten("createYzjGroup"); }
    public String getJumpList(Map<String, String> param) throws IOException { return notWritten("getJumpList"); }
    public String jump(Map<String, String> param) throws IOException { return notWritten("jump"); }
    public String getKickbackList(Map<String, String> param) throws IOException { return notWritten("getKickbackList"); }
    public String kickback(Map<String, String> param) throws IOException { return notWritten("kickback"); }
    public String rollBackActInst(Map<String, String> param) throws IOException { return notWritten("rollBackActInst"); }
    public String sendUrgentMsg(Map<String, String> param) throws IOException { return notWritten("sendUrgentMsg"); }
    public String getSendUrgentMessage(Map<String, String> param) throws IOException { return notWritten("getSendUrgentMessage"); }
    public String uploadEsignature(Map<String, String> param) throws IOException { return notWritten("uploadEsignature"); }
    public String getEsignature(Map<String, String> param) throws IOException { return notWritten("getEsignature"); }
    public String fieldSum(Map<String, String> param) throws IOException { return notWritten("fieldSum"); }
    public String getSummary(Map<String, String> param) throws IOException { return notWritten("getSummary"); }
    public String getMoreEntries(Map<String, String> param) throws IOException { return notWritten("getMoreEntries"); }
    public String getIsCanAbort(Map<String, String> param) throws IOException { return notWritten("getIsCanAbort"); }
    public String abortProcess(Map<String, String> param) throws IOException { return notWritten("abortProcess"); }
}
