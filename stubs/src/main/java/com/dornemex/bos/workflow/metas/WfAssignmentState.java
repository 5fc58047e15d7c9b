// Stand-in for the ERP host: states of an assignment (T_WFR_ASSIGN / T_WFR_ASSIGNDETAIL.FSTATE).
package com.dornemex.bos.workflow.metas;

public enum WfAssignmentState {
	NOT_ACCEPTED(1, "未接收"), ACCEPTED(2, "已接收"), CANCELED(4, "已取消"), PASSED_ON(8, "已转交"),
	COMPLETED(16, "已完成");

	private final int value;
	private final String alias;

	WfAssignmentState(int value, String alias) {
		this.value = value;
		this.alias = alias;
	}

	public int getValue() {
		return value;
	}

	public String getAlias() {
		return alias;
	}

	public static WfAssignmentState getEnum(int value) {
		for (WfAssignmentState s : values())
			if (s.value == value)
				return s;
		return null;
	}

	public String toString() {
		return alias;
	}
}
