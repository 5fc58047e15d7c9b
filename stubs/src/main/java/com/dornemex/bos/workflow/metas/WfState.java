// Stand-in for the ERP host: states of a process instance (T_WFR_PROCINST.FSTATE).
package com.dornemex.bos.workflow.metas;

public enum WfState {
	RUNNING("open.running", "运行"), SUSPENDED("open.not_running.suspended", "挂起"),
	NOT_STARTED("open.not_running.not_started", "未启动"), COMPLETED("closed.completed", "完成"),
	ABORTED("closed.aborted", "终止"), TERMINATED("closed.terminated", "中止");

	private final String value;
	private final String alias;

	WfState(String value, String alias) {
		this.value = value;
		this.alias = alias;
	}

	public String getValue() {
		return value;
	}

	public String getAlias() {
		return alias;
	}

	public static WfState getEnum(String value) {
		for (WfState s : values())
			if (s.value.equals(value))
				return s;
		return null;
	}

	public String toString() {
		return value;
	}
}
