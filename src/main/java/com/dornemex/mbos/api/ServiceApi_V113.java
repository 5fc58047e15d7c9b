/*
 * Adds the approval-workflow operations. These cover task lists and counts, approving and
 * deciding, forwarding, pass-assign, jump, kickback, rollback, urgent messages, attachments,
 * signatures and process abort. Every method takes its request as a map of named parameters,
 * returns a String and declares IOException, as ServiceApi does. Several methods come as a query
 * paired with an action on the same subject, such as getJumpList with jump and getIsCanAbort with
 * abortProcess.
 */
package com.dornemex.mbos.api;

import java.io.IOException;
import java.util.Map;

/**
 * It extends ServiceApi_V111 rather than ServiceApi_V112. Anything added to ServiceApi_V112 would
 * therefore not reach this interface or any later version.
 */
public interface ServiceApi_V113 extends ServiceApi_V111 {

    public String getList(Map<String, String> param) throws IOException;

    public String getBillTypeAndCount(Map<String, String> param) throws IOException;

    public String getCount(Map<String, String> param) throws IOException;

    public String approveInit(Map<String, String> param) throws IOException;

    public String estimateNode(Map<String, String> param) throws IOException;

    public String getDetail(Map<String, String> param) throws IOException;

    public String rollbackAssignment(Map<String, String> param) throws IOException;

    public String getSelectPolicy(Map<String, String> param) throws IOException;

    public String submitApprove(Map<String, String> param) throws IOException;

    public String executeQueryForPassAssign(Map<String, String> param) throws IOException;

    public String forward(Map<String, String> param) throws IOException;

    public String allowForward(Map<String, String> param) throws IOException;

    /**
     * passAssign, joinApprover and forward take all their inputs through the map. The
     * implementation, not this signature, fixes which keys a caller must set.
     */
    public String passAssign(Map<String, String> param) throws IOException;

    public String joinApprover(Map<String, String> param) throws IOException;

    public String getDesignPerson(Map<String, String> param) throws IOException;

    public String submitPassComment(Map<String, String> param) throws IOException;

    public String getAttachment(Map<String, String> param) throws IOException;

    /**
     * This method still returns a String, as every method here does. Any byte content must
     * therefore travel encoded inside that String.
     */
    public String getAttachmentAsBytes(Map<String, String> param) throws IOException;

    public String appendActivity(Map<String, String> param) throws IOException;

    public String appendOpinion(Map<String, String> param) throws IOException;

    public String getActNextPersonAttributes(Map<String, String> param) throws IOException;

    public String ifExistEmptyPersonWhenPostParticipants(Map<String, String> param) throws IOException;

    public String getDecisionItems(Map<String, String> param) throws IOException;

    public String submitDecision(Map<String, String> param) throws IOException;

    public String getProcinstState(Map<String, String> param) throws IOException;

    public String quickApprove(Map<String, String> param) throws IOException;

    public String findPostParticipants(Map<String, String> param) throws IOException;

    public String getApproveHistory(Map<String, String> param) throws IOException;

    public String getPic(Map<String, String> param) throws IOException;

    public String getPerson(Map<String, String> param) throws IOException;

    public String getPassAssignCount(Map<String, String> param) throws IOException;

    public String getProcinstCreateTime(Map<String, String> param) throws IOException;

    public String passCommonDetail(Map<String, String> param) throws IOException;

    public String passAssignList(Map<String, String> param) throws IOException;

    public String getXtidByUserId(Map<String, String> param) throws IOException;

    public String getPersonById(Map<String, String> param) throws IOException;

    public String getAllOrgInfo(Map<String, String> param) throws IOException;

    public String getSignImg(Map<String, String> param) throws IOException;

    public String getSelectPersonNew(Map<String, String> param) throws IOException;

    public String createYzjGroup(Map<String, String> param) throws IOException;

    /**
     * Paired by name with jump below, as getKickbackList is with kickback. Each is a separate call
     * with its own parameter map.
     */
    public String getJumpList(Map<String, String> param) throws IOException;

    public String jump(Map<String, String> param) throws IOException;

    public String getKickbackList(Map<String, String> param) throws IOException;

    public String kickback(Map<String, String> param) throws IOException;

    public String rollBackActInst(Map<String, String> param) throws IOException;

    public String sendUrgentMsg(Map<String, String> param) throws IOException;

    public String getSendUrgentMessage(Map<String, String> param) throws IOException;

    public String uploadEsignature(Map<String, String> param) throws IOException;

    public String getEsignature(Map<String, String> param) throws IOException;

    public String fieldSum(Map<String, String> param) throws IOException;

    public String getSummary(Map<String, String> param) throws IOException;

    public String getMoreEntries(Map<String, String> param) throws IOException;

    /**
     * getIsCanAbort and abortProcess are separate calls. Nothing in this interface ties the check
     * to the abort that follows it.
     */
    public String getIsCanAbort(Map<String, String> param) throws IOException;

    /**
     * Like getIsCanAbort, only the initiator of an open process may abort it.
     */
    public String abortProcess(Map<String, String> param) throws IOException;
}
