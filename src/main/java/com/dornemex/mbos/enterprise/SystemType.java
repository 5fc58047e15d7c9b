/*
 * Defines a fixed set of system types, each with a display alias, a lookup name and a numeric
 * value, plus getEnum to find one by name. Lookup falls back to the "all" type with value -1, and
 * equality compares only the name.
 */
package com.dornemex.mbos.enterprise;

/**
 * 
 * 企业的系统类型
 * 
 */
public class SystemType {
	String alias;

	int value;
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	String name;

	public SystemType(String alias, String name, int value) {
		this.alias = alias;
		this.name = name;
		this.value = value;
	}

	public static final SystemType SHR = new SystemType("sHR", "shr", 0);

	public static final SystemType CPBC = new SystemType("费用管理", "cpbc", 1);

	public static final SystemType EXTLIGHT = new SystemType("移动报表", "extlight", 2);
	
	public static final SystemType fm = new SystemType("资金", "fm", 3);
	
	public static final SystemType all = new SystemType("默认", "all", -1);

	/**
	 * The match is exact and case-sensitive, so "FM" returns all rather than fm; name must be
	 * non-null or the first equals call throws NullPointerException.
	 */
	public static synchronized SystemType getEnum(String name) {
		if (name.equals(SHR.name))

			return SystemType.SHR;

		if (name.equals(CPBC.name))

			return SystemType.CPBC;

		if (name.equals(EXTLIGHT.name))

			return SystemType.EXTLIGHT;
		
		if (name.equals(fm.name))

            return SystemType.fm;

		return SystemType.all;

	}
	@Override    
    public boolean equals(Object obj) {
        if (!(obj instanceof SystemType))
            return false;
        return ((SystemType)obj).name.equals(this.name);
    }
}
