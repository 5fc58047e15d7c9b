/*
 * Keeps each property attribute as an entry of the map itself, under a fixed lower-case key. The
 * typed getters and setters therefore read and write the same entries that map-based code uses
 * directly. A new delegate starts usable, and the string getters return null for an absent key.
 */
package com.dornemex.mbos.metadata.extendproperty;

import java.util.HashMap;

/**
 * One extended property of bosconfig.xml. It is the map of its attributes (name, group, alias,
 * value, type, ...), so GroupComparator sorts delegates by their "group" key.
 */
public class ExdPropertyDelegate extends HashMap {
	private static final long serialVersionUID = 1L;

	public ExdPropertyDelegate() {
		// Set before any caller writes, so isUseAble answers true until setUseAble(false) runs or
		// another value is put under "useable".
		put("useable", Boolean.TRUE);
	}

	private String str(String key) {
		Object v = get(key);
		// Any stored object is turned into text, so a value put through the raw map API, such as a
		// number, still reads back as a String.
		return v == null ? null : v.toString();
	}

	public String getName() { return str("name"); }
	public void setName(String name) { put("name", name); }
	public String getTempName() { return str("tempname"); }
	public void setTempName(String tempName) { put("tempname", tempName); }
	public String getGroup() { return str("group"); }
	public void setGroup(String group) { put("group", group); }
	public String getAlias() { return str("alias"); }
	public void setAlias(String alias) { put("alias", alias); }
	public String getValue() { return str("value"); }
	public void setValue(String value) { put("value", value); }
	public String getDefaultValue() { return str("defaultvalue"); }
	public void setDefaultValue(String defaultValue) { put("defaultvalue", defaultValue); }
	public String getTempValue() { return str("tempvalue"); }
	public void setTempValue(String tempValue) { put("tempvalue", tempValue); }
	public String getType() { return str("type"); }
	public void setType(String type) { put("type", type); }
	public String getObjectVal() { return str("objectval"); }
	public void setObjectVal(String objectVal) { put("objectval", objectVal); }
	public String getDescription() { return str("description"); }
	public void setDescription(String description) { put("description", description); }
	public String getRequired() { return str("required"); }
	public void setRequired(String required) { put("required", required); }
	/**
	 * Only Boolean.TRUE counts, so the string "true" put under "useable" through the map reads as
	 * false.
	 */
	public boolean isUseAble() { return Boolean.TRUE.equals(get("useable")); }
	public void setUseAble(boolean useAble) { put("useable", Boolean.valueOf(useAble)); }
}
