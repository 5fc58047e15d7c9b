// Stand-in for the ERP host: SQL queries on the host database.
package com.dornemex.bos.dao.query;

import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;

public class SQLExecutorFactory {

	public static ISQLExecutor getLocalInstance(final Context ctx, final String sql) {
		return () -> DbUtil.executeQuery(ctx, sql);
	}
}
