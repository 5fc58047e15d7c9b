/*
 * Carries one error occurrence for AsyncExceptionRecord to write to the database. The constructor
 * sets every field except time. Setters return this so calls can be chained, and appPath and stack
 * have no setters, so they are fixed at construction.
 */
package com.dornemex.mbos.exception;

/**
 * 异常信息记录
 */
public class ExceptionRecordInfo {

	private String eid;

	private String openId;// openId

	private String errorCode;// 错误码

	private String time;// 记录时间

	private String path;// 请求路径

	private String appName;// 应用名称

	private String appPath;// 应用目录

	private String stack;// 堆栈信息

	/**
	 * time stays null until setTime is called, and the database inserts shown here do not read it.
	 */
	public ExceptionRecordInfo(String eid, String openId, String errorCode, String path, String appName, String appPath, String stack) {
		this.eid = eid;
		this.openId = openId;
		this.errorCode = errorCode;
		this.path = path;
		this.appPath = appPath;
		this.appName = appName;
		this.stack = stack;
	}

	public String getEid() {
		return eid;
	}

	/**
	 * The lower-case o is the name AsyncExceptionRecord calls, so renaming this getter means
	 * changing that caller too.
	 */
	public String getopenId() {
		return openId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getTime() {
		return time;
	}

	public String getPath() {
		return path;
	}

	public String getAppName() {
		return appName;
	}

	public ExceptionRecordInfo setEid(String eid) {
		this.eid = eid;
		return this;
	}

	public ExceptionRecordInfo setOpenId(String openId) {
		this.openId = openId;
		return this;
	}

	public ExceptionRecordInfo setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public ExceptionRecordInfo setPath(String path) {
		this.path = path;
		return this;
	}

	public ExceptionRecordInfo setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public ExceptionRecordInfo setTime(String time) {
		this.time = time;
		return this;
	}

	public String getAppPath() {
		return appPath;
	}

	public String getStack() {
		return stack;
	}

}
