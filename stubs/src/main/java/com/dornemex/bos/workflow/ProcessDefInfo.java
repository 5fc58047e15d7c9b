// Stand-in for the ERP host: a workflow process definition's header (row of T_WFR_PROCDEF).
package com.dornemex.bos.workflow;

import java.util.Locale;

public class ProcessDefInfo {
	private final String procDefId;
	private final String name;
	private final String billBosType;
	private final Meta meta;

	public ProcessDefInfo(String procDefId, String name, String procCode, String billBosType) {
		this.procDefId = procDefId;
		this.name = name;
		this.billBosType = billBosType;
		this.meta = new Meta(procCode);
	}

	public String getProcDefId() {
		return procDefId;
	}

	public String getProcDefName(Locale locale) {
		return name;
	}

	public String getBillBosType() {
		return billBosType;
	}

	/** Definitions are stored under their id, so the id is their hash value. */
	public String getMd5HashValue() {
		return procDefId;
	}

	public Meta getMeta() {
		return meta;
	}

	public static class Meta {
		private final String procCode;

		Meta(String procCode) {
			this.procCode = procCode;
		}

		public String getProcCode() {
			return procCode;
		}
	}
}
