// Stand-in for the ERP host: a workflow process instance (row of T_WFR_PROCINST).
package com.dornemex.bos.workflow;

import java.sql.Timestamp;
import java.util.Locale;

public class ProcessInstInfo {
	private final String procInstId;
	private final String procDefName;
	private final String state;
	private String procDefId;
	private String initiatorId;
	private String initiatorName;
	private String parentProcInstId;
	private String bizObjId;
	private Timestamp createdTime;
	private final Meta meta = new Meta();

	public ProcessInstInfo(String procInstId, String procDefName, String state) {
		this.procInstId = procInstId;
		this.procDefName = procDefName;
		this.state = state;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public String getState() {
		return state;
	}

	public String getProcDefId() {
		return procDefId;
	}

	/** The definition is stored under its id, so its hash value is the id. */
	public String getProcDefHashValue() {
		return procDefId;
	}

	public String getInitiatorId() {
		return initiatorId;
	}

	public String getInitiatorName() {
		return initiatorName;
	}

	public String getParentProcInstId() {
		return parentProcInstId;
	}

	public String getBizObjId() {
		return bizObjId;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}

	public String getInstTopic(Locale locale) {
		return meta.procInstTopic;
	}

	public Meta getMeta() {
		return meta;
	}

	void fill(String procDefId, String initiatorId, String initiatorName, String parentProcInstId, String bizObjId,
			Timestamp createdTime, String topic) {
		this.procDefId = procDefId;
		this.initiatorId = initiatorId;
		this.initiatorName = initiatorName;
		this.parentProcInstId = parentProcInstId;
		this.bizObjId = bizObjId;
		this.createdTime = createdTime;
		this.meta.procInstTopic = topic;
	}

	/** The descriptive part of the instance: its topic. */
	public static class Meta {
		private String procInstTopic;

		public String getProcInstTopic() {
			return procInstTopic;
		}

		public String getProcInstTopic(Locale locale) {
			return procInstTopic;
		}
	}
}
