// Stand-in for the ERP host: a join of a query: kind, left and right objects, equalities and their formula.
package com.dornemex.bos.metadata.query;

import com.dornemex.bos.metadata.query.util.JoinType;

public class JoinInfo {
	private String name;
	private JoinType joinType;
	private String formulaString;
	private SubObjectInfo leftObject;
	private SubObjectInfo rightObject;
	private final JoinItemCollection joinItems = new JoinItemCollection();

	public JoinInfo(JoinQueryInfo query) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JoinType getJoinType() {
		return joinType;
	}

	public void setJoinType(JoinType joinType) {
		this.joinType = joinType;
	}

	public String getFormulaString() {
		return formulaString;
	}

	public void setFormulaString(String formulaString) {
		this.formulaString = formulaString;
	}

	public SubObjectInfo getLeftObject() {
		return leftObject;
	}

	public void setLeftObject(SubObjectInfo leftObject) {
		this.leftObject = leftObject;
	}

	public SubObjectInfo getRightObject() {
		return rightObject;
	}

	public void setRightObject(SubObjectInfo rightObject) {
		this.rightObject = rightObject;
	}

	public JoinItemCollection getJoinItems() {
		return joinItems;
	}
}
