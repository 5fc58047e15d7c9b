// Stand-in for the ERP host: one equality of a join: a left and a right unit.
package com.dornemex.bos.metadata.query;

public class JoinItemInfo {
	private PropertyUnitInfo leftField;
	private PropertyUnitInfo rightField;

	public JoinItemInfo(JoinInfo join) {
	}

	public PropertyUnitInfo getLeftField() {
		return leftField;
	}

	public void setLeftField(PropertyUnitInfo leftField) {
		this.leftField = leftField;
	}

	public PropertyUnitInfo getRightField() {
		return rightField;
	}

	public void setRightField(PropertyUnitInfo rightField) {
		this.rightField = rightField;
	}
}
