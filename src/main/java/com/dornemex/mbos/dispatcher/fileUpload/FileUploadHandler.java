/*
 * Parses a multipart servlet request once, inside the constructor, into form fields (UTF-8 text in
 * a JSON object keyed by field name) and uploaded file items (kept in a list), which callers then
 * read through the two getters; any parse failure is rethrown as an MBosException.
 */
package com.dornemex.mbos.dispatcher.fileUpload;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploadHandler {
	
	private List<FileItem> fileList = new ArrayList<FileItem>();
	private JSONObject fields = new JSONObject();
	public List<FileItem> getFileList() {
		return fileList;
	}
	public JSONObject getFields(){
		return fields;
	}
	public FileUploadHandler(HttpServletRequest request){
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setRepository(new File(System.getProperty("java.io.tmpdir")));
		factory.setSizeThreshold(8192);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("UTF-8");
		// The cap covers the whole request: 1024*1024*10 = 10,485,760 bytes; a bigger upload makes
		// parseRequest throw, which the catch below wraps.
		upload.setSizeMax(1024L * 1024L * 10L);
		try {
			List<FileItem> list = (List<FileItem>) upload.parseRequest(request);
			for (FileItem item : list) {
				if (item.isFormField()){
					String key = item.getFieldName();
					String value = item.getString("UTF-8");
					// A repeated field name overwrites the earlier value, so only the last one is
					// kept.
					fields.put(key, value);
				}
				else {
					fileList.add(item);
				}
			}
		} catch (Exception e){
			throw new MBosException(ErrorCode.Login_Unknown, e);
		}
	}
}
