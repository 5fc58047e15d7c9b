// Stand-in for the ERP host: a filter: conditions and the mask that joins them (#0, #1, ...; AND of all when
// empty). The text form is conditions joined by AND (see FilterItemInfo).
package com.dornemex.bos.metadata.entity;

import com.dornemex.bos.sql.ParserException;

public class FilterInfo {
	private final FilterItemCollection filterItems = new FilterItemCollection();
	private String maskString;

	public FilterInfo() {
	}

	public FilterInfo(String filter) throws ParserException {
		for (String condition : filter.split("(?i)\\s+and\\s+")) {
			try {
				filterItems.add(new FilterItemInfo(condition));
			} catch (IllegalArgumentException e) {
				throw new ParserException(e.getMessage());
			}
		}
	}

	public FilterItemCollection getFilterItems() {
		return filterItems;
	}

	public String getMaskString() {
		return maskString;
	}

	public void setMaskString(String maskString) {
		this.maskString = maskString;
	}

	/** Adds the other filter's conditions, joined to this filter's by op ("and"/"or"). */
	public void mergeFilter(FilterInfo other, String op) {
		if (other == null || other.getFilterItems().size() == 0)
			return;
		int n = filterItems.size();
		String mine = mask(this, 0), theirs = mask(other, n);
		for (int i = 0; i < other.getFilterItems().size(); i++)
			filterItems.add(other.getFilterItems().get(i));
		maskString = n == 0 ? theirs : "(" + mine + ") " + op + " (" + theirs + ")";
	}

	private static String mask(FilterInfo f, int offset) {
		StringBuilder m = new StringBuilder();
		String given = f.getMaskString();
		if (given != null && given.trim().length() > 0) {
			java.util.regex.Matcher x = java.util.regex.Pattern.compile("#(\\d+)").matcher(given);
			StringBuffer sb = new StringBuffer();
			while (x.find())
				x.appendReplacement(sb, "#" + (Integer.parseInt(x.group(1)) + offset));
			x.appendTail(sb);
			return sb.toString();
		}
		for (int i = 0; i < f.getFilterItems().size(); i++)
			m.append(i > 0 ? " AND #" : "#").append(i + offset);
		return m.toString();
	}

	private String entryName;

	/** The entry collection an entry filter applies to. */
	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	/** Adds the condition property = value. */
	public void appendFilterItem(String propertyName, Object value) {
		getFilterItems().add(new FilterItemInfo(propertyName, value));
	}
}
