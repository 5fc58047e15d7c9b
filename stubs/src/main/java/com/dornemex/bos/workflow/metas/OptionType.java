// Stand-in for the ERP host: kinds of handling opinions (T_BAS_OPTION.FTYPE).
package com.dornemex.bos.workflow.metas;

public enum OptionType {
	KICKBACK(0, "驳回"), JUMP(1, "跳转"), TAKEBACK(2, "收回"), DELIVER(3, "转交"), ADDSIGN(4, "加签");

	private final int value;
	private final String alias;

	OptionType(int value, String alias) {
		this.value = value;
		this.alias = alias;
	}

	public int getValue() {
		return value;
	}

	public String getAlias() {
		return alias;
	}

	public static OptionType getEnum(int value) {
		for (OptionType t : values())
			if (t.value == value)
				return t;
		return null;
	}
}
