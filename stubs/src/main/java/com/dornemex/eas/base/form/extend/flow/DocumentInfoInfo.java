// Stand-in for the ERP host: the flow document of a form bill (T_WFM_DOCUMENTINFO, BOS type D8D254B4).
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.person.PersonInfo;

import java.sql.Timestamp;
import java.util.Date;

public class DocumentInfoInfo {
	String id;
	String sourcePK;
	String title;
	String docNumber;
	String flowID;
	String templateId;
	String formID;
	String layoutID;
	String proposerId;
	String creatorId;
	int templateType;
	WorkflowStatus workflowStatus;
	Timestamp createTime;
	Timestamp approvedTime;
	Date requestTime;
	Date documentDate;
	String urgencyLevel;
	String secretLevel;
	boolean isSafeDoc;
	String documentOrgId;
	String commingDocNo;

	public String getId() {
		return id;
	}

	public String getSourcePK() {
		return sourcePK;
	}

	public WorkflowStatus getWorkflowStatus() {
		return workflowStatus;
	}

	public String getFlowID() {
		return flowID;
	}

	public void setCreator(UserInfo creator) {
		this.creatorId = creator == null || creator.getId() == null ? null : creator.getId().toString();
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setWorkflowStatus(WorkflowStatus workflowStatus) {
		this.workflowStatus = workflowStatus;
	}

	public void setTemplateType(int templateType) {
		this.templateType = templateType;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public void setFormID(String formID) {
		this.formID = formID;
	}

	public void setLayoutID(String layoutID) {
		this.layoutID = layoutID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrgencyLevel(String urgencyLevel) {
		this.urgencyLevel = urgencyLevel;
	}

	public void setSecretLevel(String secretLevel) {
		this.secretLevel = secretLevel;
	}

	public void setIsSafeDoc(boolean isSafeDoc) {
		this.isSafeDoc = isSafeDoc;
	}

	public void setDocumentDate(Date documentDate) {
		this.documentDate = documentDate;
	}

	public void setDocumentOrg(AdminOrgUnitInfo documentOrg) {
		this.documentOrgId = documentOrg == null || documentOrg.getId() == null ? null : documentOrg.getId().toString();
	}

	public void setCommingDocNo(String commingDocNo) {
		this.commingDocNo = commingDocNo;
	}

	public void setSourcePK(String sourcePK) {
		this.sourcePK = sourcePK;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setProposer(PersonInfo proposer) {
		this.proposerId = proposer == null || proposer.getId() == null ? null : proposer.getId().toString();
	}

	public void setFlowID(String flowID) {
		this.flowID = flowID;
	}

	public void setApprovedTime(Timestamp approvedTime) {
		this.approvedTime = approvedTime;
	}
}
