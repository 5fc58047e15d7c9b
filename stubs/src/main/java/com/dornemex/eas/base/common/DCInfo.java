// Stand-in for the ERP host: a data centre (AIS) of the host.
package com.dornemex.eas.base.common;

public class DCInfo {
	private final String number;

	public DCInfo(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	/** The name in a host language (L1 English, L2 simplified, L3 traditional Chinese). */
	public String getName(String local) {
		return "L1".equalsIgnoreCase(local) ? number + " demo" : number + " 演示";
	}

	/** The database type (bos.sql.DbType): the host database counts as SQL Server. */
	public int getDBType() {
		return com.dornemex.bos.sql.DbType.MSSQL;
	}
}
