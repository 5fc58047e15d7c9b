package com.dornemex.mbos.common.util;

import java.io.InputStream;
import java.util.ArrayList;

import com.dornemex.mbos.cms.db.FileInfo;

public interface ICMStorage {

	/**
	 * 上传一个文件
	 * 
	 * @param path
	 * @param stream
	 */
	public void uploadFile(String path, InputStream stream);

	/**
	 * 上传一个文件, 内容为URL编码的Base64
	 */
	public void uploadFile(String absolutePath, String content);

	/**
	 * 添加一个单据文件
	 * 
	 * @param absolutePath
	 * @param content
	 */
	public void addFile(String absolutePath, String content);

	/**
	 * 删除一个文件
	 * 
	 * @param url
	 */
	public void deleteFile(String url);

	/**
	 * 添加一个Package
	 * 
	 * @param path
	 * @param name
	 * @param caption
	 * @param mime
	 */
	public void addPackage(String eid, String path, String name,
			String caption, String mime);

	/**
	 * 删除某个Package及其下所有元素
	 * 
	 * @param path
	 * @param name
	 */
	public void deletePackage(String eid, String path, String name,
			ArrayList<FileInfo> fileInfos);

}
