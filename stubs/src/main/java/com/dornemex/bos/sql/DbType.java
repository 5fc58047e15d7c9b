// Stand-in for the ERP host: database type codes (1 DB2, 2 Oracle, 3 SQL Server).
package com.dornemex.bos.sql;

public class DbType {
	public static final int DB2 = 1;
	public static final int ORACLE = 2;
	public static final int MSSQL = 3;

	public static String getName(int type) {
		switch (type) {
		case DB2:
			return "DB2";
		case ORACLE:
			return "ORACLE";
		case MSSQL:
			return "MSSQL";
		default:
			return String.valueOf(type);
		}
	}
}
