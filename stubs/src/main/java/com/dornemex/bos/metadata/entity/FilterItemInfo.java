// Stand-in for the ERP host: one condition of a filter: property, comparison and value. The text form is
// "property op value" (op one of = <> >= <= > < like; a value in single quotes is text, else a number), or "property is null".
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.metadata.query.util.CompareType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterItemInfo {
	// "property in ('a', 'b')": IN with the values as a comma-separated list
	private static final Pattern IN = Pattern.compile("^\\s*([A-Za-z_][\\w.]*)\\s+(?i:in)\\s*\\((.*)\\)\\s*$");
	private static final Pattern IS_NULL = Pattern.compile("^\\s*([A-Za-z_][\\w.]*)\\s+(?i:is\\s+null)\\s*$");
	private static final Pattern CONDITION = Pattern.compile("^\\s*([A-Za-z_][\\w.]*)\\s*(<>|>=|<=|=|>|<|(?i:like))\\s*(.+?)\\s*$");
	private String propertyName;
	private Object compareValue;
	private CompareType compareType;

	public FilterItemInfo() {
	}

	public FilterItemInfo(String propertyName, Object compareValue, CompareType compareType) {
		this.propertyName = propertyName;
		this.compareValue = compareValue;
		this.compareType = compareType;
	}

	public FilterItemInfo(String propertyName, Object compareValue) {
		this(propertyName, compareValue, CompareType.EQUALS);
	}

	/** A condition in text form; throws IllegalArgumentException for text that is no condition. */
	public FilterItemInfo(String condition) {
		Matcher in = IN.matcher(condition == null ? "" : condition);
		if (in.matches()) {
			propertyName = in.group(1);
			compareType = CompareType.INCLUDE;
			compareValue = in.group(2).replaceAll("\\s*'?\\s*,\\s*'?\\s*", ",").replaceAll("^\\s*'|'\\s*$", "").trim();
			return;
		}
		Matcher isNull = IS_NULL.matcher(condition == null ? "" : condition);
		if (isNull.matches()) {
			propertyName = isNull.group(1);
			compareType = CompareType.IS;
			return;
		}
		Matcher m = CONDITION.matcher(condition == null ? "" : condition);
		if (!m.matches())
			throw new IllegalArgumentException("not a filter condition: " + condition);
		propertyName = m.group(1);
		compareType = CompareType.getEnum(m.group(2));
		String v = m.group(3);
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
			compareValue = v.substring(1, v.length() - 1).replace("''", "'");
		else
			compareValue = new java.math.BigDecimal(v);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(Object compareValue) {
		this.compareValue = compareValue;
	}

	public CompareType getCompareType() {
		return compareType;
	}

	public void setCompareType(CompareType compareType) {
		this.compareType = compareType;
	}
}
