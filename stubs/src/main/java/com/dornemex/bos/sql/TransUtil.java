// Stand-in for the ERP host: translates KSQL (the host's SQL, T-SQL-like) into the dialect of a
// database type. The host database speaks SQL Server's dialect, so SQL Server text stays as it is;
// other types are not served here.
package com.dornemex.bos.sql;

import com.dornemex.bos.sql.formater.FormatOptions;

public class TransUtil {
	public static String translate(String sql, int dbType, FormatOptions options) throws SqlTranslateException {
		if (sql == null)
			throw new SqlTranslateException("no sql");
		if (dbType != DbType.MSSQL)
			throw new SqlTranslateException("no translation to " + DbType.getName(dbType));
		return sql;
	}
}
