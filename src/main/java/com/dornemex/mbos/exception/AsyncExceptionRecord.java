/*
 * Queues ExceptionRecordInfo records, and once a minute a background thread started at class load
 * writes each one to two tables in the webstat database. t_error_record gets the basic fields, and
 * t_error_record_week also gets the stack. Before inserting into the week table, saveToWeekDB
 * calls ensureTable to prune old rows until a delete succeeds, and it resets that flag when the
 * calendar day changes. saveRecord and take share the class lock, and take hands over the whole
 * list at once. Insert errors are caught and noted only in a local map, so a failed row is
 * dropped.
 */
package com.dornemex.mbos.exception;

import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异常信息异步写入数据库对象
 */
public class AsyncExceptionRecord {

	private static AsyncExceptionRecord instance = null;

	private AsyncExceptionRecord() {

	}

	public static AsyncExceptionRecord getInstance() {
		if (instance == null) {
			instance = new AsyncExceptionRecord();
		}
		return instance;
	}

	// 获取错误报错情况
	public static List getList(String sql, Object[] param) {
		DB db = DBFactory.getDBUtil("webstat");
		List result = new ArrayList();
		try {
			// If the query throws, result keeps the empty list created above, so a caller cannot
			// tell a failed query from an empty result.
			result = db.executeQuery(sql, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void saveToDB(ExceptionRecordInfo info) {
		String sql = "";
		DB db = DBFactory.getDBUtil("webstat");
		Map resultMap = new HashMap();
		try {
			// The time column is filled by the database's now(), not by the record's time field.
			sql = " insert into t_error_record (eid,openId,errorCode,time,path,appName,apppath) values (?,?,?,now(),?,?,?)";
			// Parameter order must match the column list above: eid, openId, errorCode, path,
			// appName, appPath.
			Object[] params = new String[] { info.getEid(), info.getopenId(), info.getErrorCode(), info.getPath(), info.getAppName(), info.getAppPath() };
			db.innerExecuteUpdate(sql, params);
			resultMap.put("success", true);
		} catch (Exception e) {
			resultMap.put("success", false);
		}

	}

	private static boolean checkTable = false;

	private static String checkDay = null;

	private static void saveToWeekDB(ExceptionRecordInfo info) {
		String sql = "";
		DB db = DBFactory.getDBUtil("webstat");
		// Runs cleanup before inserts until one delete succeeds. After that it is skipped for the
		// rest of the day.
		String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		// checkDay starts null, so the first call after class load always resets the flag and runs
		// cleanup.
		if (!today.equals(checkDay)) {
			checkTable = false;
			checkDay = today;
		}
		if (!checkTable) {
			ensureTable();
		}
		Map resultMap = new HashMap();
		try {
			sql = " insert into t_error_record_week (eid,openId,errorCode,time,path,appName,apppath,stack) values (?,?,?,now(),?,?,?,?)";
			Object[] params = new String[] { info.getEid(), info.getopenId(), info.getErrorCode(), info.getPath(), info.getAppName(), info.getAppPath(), info.getStack() };
			db.innerExecuteUpdate(sql, params);
			resultMap.put("success", true);
		} catch (Exception e) {
			resultMap.put("success", false);
		}
	}

	/**
	 * Deletes rows whose day is seven or more days before today.
	 */
	private static void ensureTable() {
		String sql = "";
		DB db = DBFactory.getDBUtil("webstat");
		Calendar now = Calendar.getInstance();
		// The date is formatted as yyyyMMdd, and string comparison of that form sorts in date
		// order, so the <= in the delete selects every day up to and including the cutoff.
		now.add(Calendar.DATE, -7);
		String endDate = new SimpleDateFormat("yyyyMMdd").format(now.getTime());
		try {
			sql = "DELETE FROM t_error_record_week WHERE DATE_FORMAT(time,'%Y%m%d')<=?";
			Object[] params = new String[] { endDate };
			db.innerExecuteUpdate(sql, params);
			// The flag is set only when the delete did not throw, so a failed cleanup is retried
			// before the next insert.
			checkTable = true;
		} catch (Exception e) {
		}
	}

	private static List<ExceptionRecordInfo> list = new ArrayList<ExceptionRecordInfo>();

	static {
		new Thread("AsyncExceptionRecord") {
			public void run() {
				while (true) {
					List<ExceptionRecordInfo> jobs = take();
					if (jobs != null) {
						for (ExceptionRecordInfo info : jobs) {
							// Each insert method catches its own errors, so a failure writing one
							// table does not stop the write to the other.
							saveToDB(info);
							saveToWeekDB(info);
						}
					}
					try {
						Thread.sleep(60000);// 60000毫秒=1分钟
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}.start();
	}

	public void saveRecord(ExceptionRecordInfo info) {
		synchronized (AsyncExceptionRecord.class) {
			list.add(info);
		}
	}

	/**
	 * Holds the same class lock as saveRecord, so appends and the swap never interleave.
	 */
	private synchronized static List<ExceptionRecordInfo> take() {
		if (list.isEmpty())
			return null;
		List<ExceptionRecordInfo> bak = list;
		list = new ArrayList<ExceptionRecordInfo>();
		return bak;
	}
}
