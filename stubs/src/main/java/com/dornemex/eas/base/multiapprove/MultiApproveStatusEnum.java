// Stand-in for the ERP host: states of a multi-approve record (T_BAS_MULTIAPPROVE.FSTATUS).
package com.dornemex.eas.base.multiapprove;

public enum MultiApproveStatusEnum {
	SAVE(0), SUBMIT(1);

	private final int value;

	MultiApproveStatusEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
