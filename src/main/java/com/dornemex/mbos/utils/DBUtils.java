/*
 * Wraps a DBCP connection pool, one per named properties file, so callers can run parameterised
 * queries, updates, batches, table creation and duplicate-skipping inserts. getInstance keeps one
 * instance per config name, and its constructor builds the pool from that file with auto-commit
 * turned off. Each operation borrows a connection, binds parameters by 1-based position, commits
 * its own writes and closes what it opened in a finally block. Query rows come back as a JSONArray
 * of JSONObjects keyed by column label with string values, and SQL failures surface as
 * MBosException.
 */
package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

public class DBUtils implements DB {
    DataSource dataSource;
    /**
     * Cache of instances keyed by config name; it is only read and written inside the synchronized
     * getInstance.
     */
    private static Map<String, DBUtils> dbMap = new HashMap<String, DBUtils>();
    String dsConfig;

    private DBUtils(String dsConfig) {
        this.dsConfig = dsConfig;
        this.dataSource = initDS();
    }

    /**
     * Synchronized so two threads asking for the same name cannot both build a pool; the first
     * call for a name reads its file and creates the data source, later calls reuse it.
     */
    public static synchronized DB getInstance(String dsConfig) {
        if (!dbMap.containsKey(dsConfig)) {
            dbMap.put(dsConfig, new DBUtils(dsConfig));
        }
        return dbMap.get(dsConfig);

    }
    public static DB getInstance() {
        return getInstance("default");
    }

    private Properties loadPropFile() {
        // The file name is the config name plus ".properties" in the configured directory, so
        // "default" maps to default.properties.
        String mysqlconfigfile = Config.getInstance().getDBConfigDir() + "/"
                + dsConfig + ".properties";
        File file = new File(mysqlconfigfile);
        if (!file.exists()) {
            throw new MBosException(ErrorCode.Config_DBConfig,
                    "mysql config file not found: " + mysqlconfigfile);
        }
        Properties prop = new Properties();
        FileInputStream in = null;
        // A missing file throws, but a read error is only logged and whatever properties were
        // loaded are still returned to initDS.
        try {
            in = new FileInputStream(mysqlconfigfile);
            prop.load(in);
        } catch (IOException e) {
            LogUtil.getLogger("appCenter").error(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.getLogger("DBUtils").error(e.getMessage(), e);
                }
            }
        }
        return prop;
    }

    private DataSource initDS() {
        Properties prop = loadPropFile();
        // Forced off regardless of the file, so every write method below must call commit itself
        // or its changes are not kept.
        prop.put("defaultAutoCommit","false");
        try {
            return BasicDataSourceFactory.createDataSource(prop);
        } catch (Exception e) {
            LogUtil.getLogger("appCenter").error(e.getMessage(), e);
            throw new MBosException(ErrorCode.Config_DBConfig,
                    "cannot create data source for " + dsConfig + ": " + e.getMessage());
        }
    }

    private Connection getConnection() {
        try {
            Connection cn = dataSource.getConnection();
            return cn;
        } catch (SQLException e) {
            LogUtil.getLogger("DBUtils").error(e.getMessage(), e);
            throw new MBosException(ErrorCode.Storage_DBNotConnect, e);
        }

    }

    @Override
    public JSONArray innerExecuteQuery(final String sql, final Object[] strList) {
        JSONArray result = new JSONArray();
        Connection cn = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = cn.prepareStatement(sql);
            // strList must be non-null because its length is read; an empty array binds nothing.
            if(strList.length>0){
                for (int i = 0; i < strList.length; i++) {
                    ps.setObject((i + 1), strList[i]);
                }
            }
            rs = ps.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();

            // Each row becomes one JSONObject; if two columns share a label, the later column's
            // value replaces the earlier one, and SQL NULL is stored as a null value.
            while (rs.next()) {
                JSONObject obj = new JSONObject();
                for (int i = 0; i < count; i++) {
                    int _i = i + 1;
                    String label = rsmd.getColumnLabel(_i);
                    // Every column is read with getString, so numbers and dates reach callers as
                    // text.
                    String value = rs.getString(_i);
                    obj.put(label, value);
                }
                result.add(obj);
            }
        } catch (SQLException e) {
            throw new MBosException(ErrorCode.SQL_Exception, e.getMessage());
        } finally {
            SQLUtils.close(rs);
            SQLUtils.close(ps);
            SQLUtils.close(cn);
        }
        // No commit is issued here, because the connection only reads.
        return result;
    }

    @Override
    public JSONArray executeQuery(String sql) {
        // An empty array routes a plain statement through the same prepared path with no bound
        // values.
        Object[] strList = {};
        return innerExecuteQuery(sql, strList);
    }

    @Override
    public JSONArray executeQuery(String sql, Object... strList) {
        return innerExecuteQuery(sql, strList);
    }

    @Override
    public void executeUpdate(String sql) {
        Object[] strList = {};
        innerExecuteUpdate(sql, strList);
    }

    @Override
    public void executeUpdate(String sql, Object... strList) {
        innerExecuteUpdate(sql,strList);
    }

    @Override
    public void innerExecuteUpdate(String sql, final Object[] strList) {
        PreparedStatement ps = null;
        Connection cn = null;
        try {
            cn = getConnection();
            ps = cn.prepareStatement(sql);
            for (int i = 0; i < strList.length; i++) {
                ps.setObject(i + 1, strList[i]);
            }
            ps.executeUpdate();

            // Commit is required because the pool hands out connections with auto-commit off.
            cn.commit();
        } catch (SQLException e) {
            throw new MBosException(ErrorCode.Storage_DBSQLException, e);
        } finally {
            SQLUtils.close(ps);
            SQLUtils.close(cn);
        }
    }

    @Override
    public void executeUpdateBatch(String sql, List paramsList) {
        PreparedStatement ps = null;
        Connection cn = null;
        boolean flag = false;
        int k = 1;
        try {
            cn = getConnection();
            ps = cn.prepareStatement(sql);
            Object[] params = null;
            for (int i = 0; i < paramsList.size(); i++) {
                // Each list element must be an Object[] holding one row's parameters in
                // placeholder order.
                params = (Object[]) paramsList.get(i);
                for (int j = 0; j < params.length; j++) {
                    if(params[j] != null){
                        ps.setObject(j + 1, params[j]);
                    }else {
                        // A null parameter is bound as SQL NULL with type code 12, which is
                        // java.sql.Types.VARCHAR.
                        ps.setNull(j + 1, 12);
                    }

                }
                ps.addBatch();
                //每8000行刷新一下
                if(i == 8000 * k){
                    flag = true;
                }
                if((i > (8000 * k)) && flag){
                    ps.executeBatch();
                    cn.commit();
                    k++;
                    flag = false;
                    ps.clearBatch();
                }
            }
            // 提交剩余的批次
            ps.executeBatch();
            cn.commit();

        } catch (SQLException e) {
            throw new MBosException(ErrorCode.Storage_DBSQLException, e);
        } finally {
            SQLUtils.close(ps);
            SQLUtils.close(cn);
        }
    }

    @Override
    public void ensureTable(String tableName, String[] sql) {
        Connection con = null;
        try {
            con = getConnection();
            // The probe only checks that the table can be selected from; "limit 1" keeps it cheap.
            String test = "select 1 from " + quoteIdentifier(tableName) + " limit 1";
            ensureCreate(con, sql, test);
            // The commit covers any create statements that ensureCreate ran on this connection.
            con.commit();
        } catch (SQLException e) {
            LogUtil.getLogger("DBUtils").error(e.getMessage(), e);
            throw new MBosException(ErrorCode.Storage_DBSQLException, e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Throwable e) {

                }
            }
        }
    }

    private void ensureCreate(Connection con, String[] creates, String test)
            throws SQLException {
        Statement stmt = null;
        try {
            // test
            stmt = con.createStatement();
            // Any exception from the probe is taken to mean the table is missing, and every
            // statement in creates is then run in order.
            stmt.executeQuery(test);
        } catch (Exception e) {
            for (int i = 0; i < creates.length; i++) {
                stmt.execute(creates[i]);
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LogUtil.getLogger("DBUtils").error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void delete(String sql) {
        PreparedStatement ps = null;
        Connection cn = null;
        try {
            cn = getConnection();
            ps = cn.prepareStatement(sql);
            ps.executeUpdate();
            // The given SQL is executed without parameters and committed.
            cn.commit();
        } catch (SQLException e) {
            throw new MBosException(ErrorCode.Storage_DBSQLException, e);
        } finally {
            if (cn != null) {
                try {
                    cn.close();
                    ps.close();
                } catch (Throwable e) {

                }

            }
        }

    }

    @Override
    public void batchExecuteInsert(String tableName, JSONArray ja) {
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            // A row whose every key already matches an existing row is skipped, so repeated calls
            // with the same data insert it once.
            if(checkExist(tableName, jo)){
                continue;
            }
            Set<String> set = jo.keySet();
            StringBuffer keys = new StringBuffer();
            StringBuffer values = new StringBuffer();
            String[] strList = new String[set.size()];
            // Columns follow the JSONObject's key order, and the placeholders follow the same
            // order. For example, {"a":"1","b":"2"} becomes insert into `t`(`a`,`b`) values (?,?)
            // with ["1","2"].
            keys.append("insert into ").append(quoteIdentifier(tableName)).append("(");
            values.append("(");
            Iterator<String> it = set.iterator();
            int n = 0;
            while (it.hasNext()) {
                String key = it.next();
                strList[n++] = jo.getString(key);
                keys.append(quoteIdentifier(key));
                values.append("?");
                if (it.hasNext()) {
                    keys.append(",");
                    values.append(",");
                }
            }
            keys.append(") values ").append(values.append(")"));

            // Each row is committed separately through innerExecuteUpdate, so rows inserted before
            // a failure stay in the table.
            innerExecuteUpdate(keys.toString(), strList);


        }
    }

    private boolean checkExist(String tableName,JSONObject jo){
        Set<String> set = jo.keySet();
        StringBuffer keys = new StringBuffer();
        String[] strList = new String[set.size()];
        int n = 0;
        // Builds an equality test on every key joined with "and"; {"a":"1","b":"2"} gives select
        // count(*) num from `t` where `a` = ? and `b` = ?.
        keys.append("select count(*) num from ").append(quoteIdentifier(tableName)).append(" where ");
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            strList[n++] = jo.getString(key);
            keys.append(quoteIdentifier(key) + " = ?");
            if (it.hasNext()) {
                keys.append(" and ");
            }
        }
        JSONArray ja = innerExecuteQuery(keys.toString(), strList);
        if(ja.size()>0){
            // The count arrives as a string because innerExecuteQuery reads every column with
            // getString, and getInteger converts it back to a number.
            if(ja.getJSONObject(0).getInteger("num")>0){
                return true;
            }else{
                return false;
            }
        }
        return false;

    }

    private static String quoteIdentifier(String name) {
        // Each dot-separated part is wrapped in backticks, with embedded backticks doubled. For
        // example, db.t`x becomes `db`.`t``x`. The -1 limit keeps empty parts, so a trailing dot
        // yields an empty quoted part.
        String[] parts = name.split("\\.", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append('`').append(parts[i].replace("`", "``")).append('`');
        }
        return sb.toString();
    }
}
