/*
 * Runs one SQL query whose text and optional params come from a map, and returns the rows as a map
 * instead of writing a response. It uses the current session's context for the connection and the
 * locale, and binds params through ActionUtil. At most 10000 rows are copied, and the result set,
 * statement and connection are closed in finally before the map is returned.
 */
package com.dornemex.mbos.actions;

import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.eas.mm.common.app.SQLUtils;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.ActionUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class SQLServer {

    private Logger logger = Logger.getLogger(SQLServer.class);

    /**
     * ctx is not used; each call returns a new, stateless instance.
     */
    public static SQLServer getInstance(Context ctx) {
        SQLServer instance = new SQLServer();
        return instance;
    }

    public Object executeQuery(Map map) throws HttpException, IOException {
        String sql = (String) map.get("sql");
        // Both values are cast to String; params defaults to "{}" when absent, while sql must be
        // present.
        String params = (String) map.get("params");
        //参数处理
        sql = URLDecoder.decode(sql, "utf-8");
        if (params != null) {
            params = URLDecoder.decode(params, "utf-8");
        } else {
            params = "{}";
        }
        SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");
        SessionInfo sessionInfo = SessionManager.currentSessionInfo();
        Context ctx = sessionInfo.getContext();
        // Puts the session's locale into the environment before the query runs.
        ContextUtils.setLocaleToEnv(ctx.getLocale());
        Map result = new HashMap();
        Connection cn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        //查询结果集类型为 rowSet 的时候最大允许返回的行
        int maxRows = 10000;
        try {
            long t1 = System.currentTimeMillis();
            logger.info(new StringBuilder("start invoke at :").append(format.format(new Date()))
                    .toString());
            cn = EJBFactory.getConnection(ctx);
            ps = cn.prepareStatement(sql);
            ActionUtil.bindParams(ps, params);

            rs = ps.executeQuery();

            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();
            String[] fields = new String[count];
            int[] types = new int[count];
            // Column names and java.sql.Types codes are read with JDBC's 1-based index.
            for (int i = 0; i < count; i++) {
                fields[i] = rsmd.getColumnName(i + 1);
                types[i] = rsmd.getColumnType(i + 1);
            }

            int index = 0;
            ArrayList rows = new ArrayList();
            // The limit check follows rs.next(), so at most maxRows rows are kept; a 10001st row
            // is fetched but not copied.
            while (rs.next() && index++ < maxRows) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getObject(i + 1);
                }

                rows.add(row);
            }
            // The returned map holds type "rowSet", columnNames, columnTypes and rows, with each
            // row an Object[] in column order.
            result.put("type", "rowSet");
            result.put("columnNames", fields);
            result.put("columnTypes", types);
            result.put("rows", rows);

            long t2 = System.currentTimeMillis();
            logger.info(new StringBuilder(" cost  ").append(t2 - t1).append("ms.").toString());
            logger.info(new StringBuilder("end invoke at :").append(format.format(new Date()))
                    .toString());
        } catch (Throwable e) {
            // An InvocationTargetException is replaced by its target before wrapping, so callers
            // see the underlying cause.
            if (e instanceof InvocationTargetException) {
                e = ((InvocationTargetException) e).getTargetException();
            }
            throw new ExceptionUtils(logger).wrapMbosException(e, ctx);

        } finally {
            SQLUtils.cleanup(rs, ps, cn);
        }
        // Reached only when no exception was thrown; any failure leaves through the rethrow above.
        return result;
    }
}
