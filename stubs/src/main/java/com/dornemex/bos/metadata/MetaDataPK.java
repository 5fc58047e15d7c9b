// Stand-in for the ERP host: the key of a metadata object by full name (e.g. com.dornemex.eas.demo.app.DemoBill).
package com.dornemex.bos.metadata;

public class MetaDataPK implements IMetaDataPK {
	private final String fullName;

	public MetaDataPK(String fullName) {
		this.fullName = fullName;
	}

	/** The key of a metadata object by package and name ("com.a.b" + "X" = "com.a.b.X"; no package = the name). */
	public MetaDataPK(String packageName, String name) {
		this(packageName == null || packageName.length() == 0 ? name : packageName + "." + name);
	}

	public static MetaDataPK create(String packageName, String name) {
		return new MetaDataPK(packageName, name);
	}

	public static MetaDataPK create(IMetaDataPK pk) {
		return new MetaDataPK(pk.getFullName());
	}

	public static MetaDataPK create(String fullName) {
		return new MetaDataPK(fullName);
	}

	public String getFullName() {
		return fullName;
	}

	public String toString() {
		return fullName;
	}
}
