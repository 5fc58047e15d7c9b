// Stand-in for the ERP host: a workflow assignment (row of T_WFR_ASSIGN, or T_WFR_ASSIGNDETAIL once
// handled).
package com.dornemex.bos.workflow;

import java.util.Date;

public class AssignmentInfo {
	String assignmentId;
	String procInstId;
	String actInstId;
	String actDefId;
	String actDefName;
	String personUserId;
	String personUserName;
	String bizFunction;
	String bizObjId;
	String subject;
	Date createdTime;
	Date endTime;
	int state;

	public String getAssignmentId() {
		return assignmentId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getActInstId() {
		return actInstId;
	}

	public String getActDefId() {
		return actDefId;
	}

	public String getActDefName() {
		return actDefName;
	}

	public String getActDefName(java.util.Locale locale) {
		return actDefName;
	}

	public String getPersonUserId() {
		return personUserId;
	}

	public String getPersonUserName() {
		return personUserName;
	}

	public String getBizFunction() {
		return bizFunction;
	}

	public String getBizObjId() {
		return bizObjId;
	}

	/** The text of the assignment: its subject. */
	public String getBody(java.util.Locale locale) {
		return subject;
	}

	/** The ids of the business objects of the assignment: its bill. */
	public String getBizObjectIds() {
		return bizObjId;
	}

	public String getSubject() {
		return subject;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getState() {
		return state;
	}

	/** Open (1 not accepted, 2 accepted) or already handled. */
	public boolean isOpen() {
		return state == 1 || state == 2;
	}
}
