/*
 * Reads one page of a workflow list query into a PageList of row maps. getRowSet translates the
 * SQL into the connection's dialect and lets getLimitForRealPage rewrite it by database type,
 * giving a LimitInfo with the SQL to run, how many leading rows the loop must still skip and how
 * many rows to keep. Rows become maps keyed by lower-case column names, with state codes replaced
 * by enum text and business object ids given the display name of their entity. Every failure,
 * argument checks included, reaches the caller as SQLDataException, and the result set, statement
 * and connection are passed to cleanup in the finally block.
 */
package com.dornemex.bos.workflow.mobile.server;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.SQLDataException;
import com.dornemex.bos.dao.query.server.QueryConnectionProvider;
import com.dornemex.bos.metadata.IMetaDataLoader;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.query.util.QuerySQLFormater;
import com.dornemex.bos.sql.KSqlUtil;
import com.dornemex.bos.sql.SqlTranslateException;
import com.dornemex.bos.sql.TransUtil;
import com.dornemex.bos.sql.dom.SqlSelect;
import com.dornemex.bos.sql.dom.SqlSelectLimit;
import com.dornemex.bos.sql.formater.FormatOptions;
import com.dornemex.bos.sql.formater.SQLFormater;
import com.dornemex.bos.sql.parser.SelectParser;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.bos.workflow.metas.WfAssignmentState;
import com.dornemex.bos.workflow.metas.WfState;
import com.dornemex.util.StringUtils;
import com.dornemex.util.db.SQLUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ListDataHelper {
    private static final Logger logger = Logger.getLogger(ListDataHelper.class);
    

    /**
     * 取得行集
     * 
     * @param start
     *            number of rows to skip
     * @param length
     *            number of rows to fetch
     * @throws BOSException
     *             , SQLDataException
     */
    public static PageList getRowSet(Context ctx, String sql, int start, int length,String type)
            throws Exception {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int txIsolation = -1;
        try {
            // These checks sit inside the try, so a negative start or length surfaces as
            // SQLDataException wrapping the IllegalArgumentException.
            if (start < 0)
                throw new IllegalArgumentException("getRowSet: start = " + start);
            if (length < 0)
                throw new IllegalArgumentException("getRowSet: length = " + length);

            // top is the one-based position of the last wanted row: start 20 and length 10 give
            // top 30, that is rows 21 to 30.
            int top = start + length;
            cn = QueryConnectionProvider.getConnection(ctx);

            int dbType = KSqlUtil.getDbType(cn);
            // From here on the rewritten SQL is the one both run and reported in the error message
            // below.
            LimitInfo limit = getLimitForRealPage(dbType, sql, start, top);
            sql = limit.sql;
            
            stmt = cn.prepareStatement(sql);
            rs = stmt.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            HashMap<String,Object> map = null;
            String columnName = null;
            Object columnObj = null;
            
            IMetaDataLoader loader = MetaDataLoaderFactory.getLocalMetaDataLoader(ctx);
            
            PageList pl = new PageList();
            
            // i counts rows skipped so far and only advances while below limit.start, so exactly
            // that many leading rows are discarded, e.g. 20 in the getLimitStringForMSSqlSrv
            // branch with start 20.
            for (int i = 0; rs.next();) {
            
                // skip rows the dialect SQL could not cut off itself
                if(i<limit.start){
                    
                    i++;
                    continue;
                }
               
                map = new HashMap<String, Object>();
                for (int j = 1; j <= count; j++) {
                    columnName = meta.getColumnName(j).toLowerCase();
                    columnObj = rs.getObject(j);
                    if ("fstate".equalsIgnoreCase(columnName)) {
                        
                        // For "havedo" lists the state is an integer assignment state; for any
                        // other type it is read as process state text. A null state value makes
                        // toString throw, which fails the whole call.
                        if("havedo".equals(type)){
                            
                            map.put(columnName, WfAssignmentState.getEnum(Integer.parseInt(columnObj.toString())).toString());
                        }else{
                            
                            map.put(columnName, WfState.getEnum(columnObj.toString()).toString()); 
                        }
                    } else if ("fbizobjid".equalsIgnoreCase(columnName)) {
                        String fbizobjid = columnObj == null ? null : columnObj.toString();
                        
                        
                        if (!StringUtils.isEmpty(fbizobjid)) {
                            String billName = "";
                            // The bill name is the alias, in the caller's locale, of the entity
                            // that the id's BOSUuid type names; a failed lookup is only logged and
                            // leaves billName "", so one bad id does not drop the row.
                            try{
                                billName  = loader.getEntity(
                                        BOSUuid.read(fbizobjid).getType()).getAlias(ctx.getLocale());
                            }catch(Exception e){
                                logger.error("fbizobjid\u3000\u3000getType\u3000not  found----------------\u3000: "+fbizobjid);
                            }
                           
                            map.put("billName", billName);    
                        }
                        map.put("fbizobjid", fbizobjid);
                       
                    } else {
                        map.put(columnName, columnObj);
                    }
                }
                // A query without a billtext column falls back to the process definition name
                // column, which gives null when that column is absent too.
                if(!map.containsKey("billtext")){
                    
                    map.put("billtext", map.get("fprocdefname_l2"));
                }
                
                pl.add(map);
                // lenth 0 means no cap, so the loop then runs to the end of the result set.
                if (limit.lenth > 0 && pl.size() >= limit.lenth) {
                    break;
                }
                
               
            }
            return pl;
        } catch (Exception sqle) {
            logger.debug("innerGetRowSet() sql: " + sql);
            logger.debug("innerGetRowSet() occur error: ", sqle);
            throw new SQLDataException("innerGetRowSet() occur error,The RealPageQuery sql is:" + sql, sqle);
        } finally {
            try {
                if (cn != null && txIsolation != -1) {
                    if (txIsolation != cn.getTransactionIsolation())
                        cn.setTransactionIsolation(txIsolation);
                }
            } catch (SQLException e) {
                logger.error("getRowSet()' finally ocuur error: ", e);
            }
            SQLUtils.cleanup(rs, stmt, cn);
        }
    }

    /**
     * 得到真实的取行数据(start,top)的Sql语句
     * 
     * @throws BOSException
     * @throws SqlTranslateException
     * 
     */
    private static LimitInfo getLimitForRealPage(int dbType, String sql, int start,
            int top) throws BOSException, SqlTranslateException {

        // 先把SQL转换为当前数据库的方言
        sql = TransUtil.translate(sql, dbType, new FormatOptions());
        // For these types the whole query is wrapped and cut by row number: start 20 and top 30
        // keep RN 21 to 30, and LimitInfo(0, 10) tells the loop to skip nothing. Length 0 makes
        // top equal start, so no rows come back.
        if (dbType == 7 || dbType == 8 
                    || dbType == 2 
                    || dbType == 11) {
            /*
             * 使用rownum取需要范围内的数据
             */
            StringBuffer sqlLimit = new StringBuffer();
            sqlLimit.append("/*dialect*/")
                    .append(" SELECT * FROM")
                    .append("(SELECT tableA.*, ROWNUM RN  FROM ( ")
                    .append(sql)
                    .append(" )tableA )")
                    .append("WHERE RN >").append(start).append(" AND RN <= ").append(top);
            
            return new LimitInfo(sqlLimit.toString(),0,(top - start));
        }else if (dbType==3){
            // 用于格式化SQL,只保留需要的参数,其余的参数均舍弃,即保持一个/* dialect */
            return getLimitStringForMSSqlSrv(sql, start, top);
        }
        else if (dbType == 1 || dbType == 9) {
            return getLimitStringForDB2(sql, start, top);
        } else {
            // Any other database type runs the translated SQL unchanged; the loop skips start rows
            // and keeps top - start, and with length 0 that cap is 0, so every row after start is
            // returned.
            return new LimitInfo(sql,start, (top - start));
        }
    }

    /**
     * 使用ROWNUMBER() OVER(ORDER BY ...)取范围内的数据，SQL中必须包含ORDER BY
     */
    private static LimitInfo getLimitStringForDB2(String sql, int start, int top) {
        // Splits at the first " FROM " and the first " ORDER BY ", both upper case with
        // surrounding spaces; without either, indexOf gives -1 and substring throws. Everything
        // from ORDER BY to the end goes into the OVER window. Example: "SELECT a FROM t ORDER BY
        // a" with start 20 and top 30 becomes " SELECT * FROM (SELECT a,ROWNUMBER() OVER( ORDER BY
        // a) AS RN  FROM t ) AS TA WHERE TA.RN BETWEEN 21 AND 30".
        int formIndex = sql.indexOf(" FROM ");
        String selectStr = sql.substring(0, formIndex);
        int orderIndex = sql.indexOf(" ORDER BY ");
        String orderStr = sql.substring(orderIndex);
        String fromSql = sql.substring(formIndex, orderIndex);
        StringBuffer sqlStr = new StringBuffer(" SELECT * FROM (");
        sqlStr.append(selectStr);
        sqlStr.append(",ROWNUMBER() OVER(");
        sqlStr.append(orderStr);
        sqlStr.append(") AS RN ");
        sqlStr.append(fromSql);
        sqlStr.append(" ) AS TA WHERE TA.RN BETWEEN ");
        sqlStr.append((start + 1));
        sqlStr.append(" AND ");
        sqlStr.append(top);
        // The cap handed on is top, not the page length; since the query returns at most top -
        // start rows, the loop never reaches it.
        return new LimitInfo("/*dialect*/" + sqlStr.toString(),0, top);
    }

    /**
     * 使用格式化的SQL表达式来进行数据查询
     * 
     * @throws BOSException
     */
    private static LimitInfo getLimitStringForMSSqlSrv(String sql, int start, int top)
            throws BOSException {
        try {
            SelectParser bizSelectParser = new SelectParser(sql);
            SqlSelect bizSqlSelect = (SqlSelect) bizSelectParser.select();
            // The parsed select is limited to top rows and the loop drops the first start of them:
            // start 20 and top 30 fetch 30 rows and keep rows 21 to 30. With top 0 (start and
            // length both 0) the limit is Integer.MAX_VALUE and lenth is 0, so all rows are
            // returned.
            if (top > 0) {
                bizSqlSelect.limit = new SqlSelectLimit(top);
            } else {
                bizSqlSelect.limit = new SqlSelectLimit(Integer.MAX_VALUE);
            }
            StringBuffer selectBuffer = new StringBuffer();
            SQLFormater formater = new QuerySQLFormater(selectBuffer);
            formater.formatSelectBase(bizSqlSelect);
            sql = selectBuffer.toString();
            return new LimitInfo("/*dialect*/" + sql,start, top - start);
        } catch (Exception e) {
            logger.error("getLimitStringForMSSqlSrv() occur error: ", e);
            throw new BOSException("getLimitStringForMSSqlSrv", e);
        }
    }
    
    /**
     * Outcome of the rewrite: sql is what to run, start how many leading rows getRowSet still
     * skips, lenth how many rows it keeps at most, where 0 means no cap.
     */
    static class LimitInfo {
        
        String sql;
        int start;
        int lenth;
        
        LimitInfo(String sql,int start,int lenth){
            
            this.sql = sql;
            this.start = start;
            this.lenth = lenth;
        }
        
    }

}
