/*
 * Plain mutable record of where FileStore placed a file or directory.
 */
package com.dornemex.mbos.cms.db;

public class FileInfo {
	/**
	 * 存储类型
	 */
	public String storeType;

	/**
	 * 存储相对的路径
	 */
	public String relativePath;
	/**
	 * 存储绝对路径
	 */
	public String absolutePath;

	/**
	 * 对应的URL
	 */
	public String url;
}
