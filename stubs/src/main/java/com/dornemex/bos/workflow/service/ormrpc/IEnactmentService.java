// Stand-in for the ERP host: the workflow enactment service (the calls the program makes).
package com.dornemex.bos.workflow.service.ormrpc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.workflow.AssignmentInfo;
import com.dornemex.bos.workflow.ProcessDefInfo;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.SubmitAssignResult;
import com.dornemex.bos.workflow.biz.trans.AssignatePersonsInfo;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.bos.workflow.metas.AssignCollection;

import java.util.List;
import java.util.Map;

public interface IEnactmentService {

	public ProcessInstInfo[] getProcessInstanceByHoldedObjectId(String billId) throws BOSException;

	public ProcessInstInfo[] getAllProcessInstancesByBizobjId(String billId) throws BOSException;

	public ProcessInstInfo getProcessInstInfo(String procInstId) throws BOSException;

	public ProcessInstInfo getProcessInstInfoByAssign(String assignId) throws BOSException;

	public String getBizObjIdByProcessInstanceId(String procInstId) throws BOSException;

	public ProcessDefInfo getProcessDefInfo(String procDefId) throws BOSException;

	public ProcessDef getProcessDefByDefineHashValue(String hashValue) throws BOSException;

	public AssignmentInfo getAssignmentById(String assignId) throws BOSException;

	public AssignmentInfo[] getAssignmentByProcInstId(String procInstId) throws BOSException;

	public AssignmentInfo[] checkAssignmentInfos(String billId, String userId, Object selector) throws BOSException;

	public void createAndCompleteFiristActivity(String procDefId, Map invokeContext, String userId, Map boMap)
			throws BOSException;

	public SubmitAssignResult submitAssignment(Map boMap, String userId, AssignmentInfo assignment)
			throws BOSException;

	public void unregistProcessBizObj(String billId) throws BOSException;

	public List getPersonsByDefParticipants(String procDefHash, String actDefId, List participants, String userId)
			throws BOSException;

	public List getPersonsByDefParticipants(String procDefHash, String actDefId, List participants, String userId,
			IObjectValue bill) throws BOSException;

	public AssignatePersonsInfo checkPostActivitiesPersonsResult(IObjectValue bill, String userId, Object a, Object b,
			Object c) throws BOSException;

	/** The open and handled assignments an OQL condition selects; only where bizobjid = '...' is read. */
	public AssignCollection getAssignInfoCollection(String oql) throws BOSException;

	public ProcessInstInfo[] getProcessInstInfos(String[] procInstIds) throws BOSException;
}
