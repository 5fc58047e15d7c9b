/*
 * Writes and deletes store files directly by absolute file system path, and creates or cascades
 * the deletion of packages through FileStore. Upload and add overwrite the target file, and their
 * IO failures are logged and rethrown unchecked.
 */
package com.dornemex.mbos.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import com.dornemex.mbos.cms.CMeta;
import com.dornemex.mbos.cms.PackageNode;
import com.dornemex.mbos.cms.db.FileInfo;
import com.dornemex.mbos.cms.db.FileStore;

/**
 * 对应于对一个company的抽象,用以进行组织的存储等
 * 
 * 
 */
public class CMStorage implements ICMStorage {

	private static Logger logger = Logger.getLogger(CMStorage.class);

	/**
	 * 上传一个文件
	 * 
	 * @param absolutePath
	 * @param in
	 */
	public void uploadFile(String absolutePath, InputStream in) {
		try {
			writeFile(absolutePath, in);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new java.io.UncheckedIOException(e);
		}
	}

	public void uploadFile(String absolutePath, String content) {
		try {
			// The content is URL-decoded before MIME Base64 decoding, so a literal '+' must arrive
			// as %2B: URLDecoder turns a bare '+' into a space, which the MIME decoder skips.
			// Malformed Base64 throws IllegalArgumentException, which this IOException catch does
			// not handle.
			byte[] data = java.util.Base64.getMimeDecoder().decode(URLDecoder.decode(content, "UTF-8"));
			writeFile(absolutePath, new ByteArrayInputStream(data));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new java.io.UncheckedIOException(e);
		}
	}

	private void writeFile(String fileName, InputStream in) throws IOException {
		FileOutputStream output = null;
		try {
			// FileOutputStream truncates an existing file; the input stream is left for the caller
			// to close, and errors from closing the output are ignored.
			output = new FileOutputStream(fileName);
			IOUtils.copy(in, output);
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (Throwable t) {
				}
		}
	}

	private void writeFile(String fileName, String data, String encoding)
			throws IOException {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(fileName);
			IOUtils.write(data, output, encoding);
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (Throwable t) {
				}
		}
	}

	/**
	 * 添加一个单据文件
	 * 
	 * @param absolutePath
	 * @param content
	 */
	public void addFile(String absolutePath, String content) {
		try {
			writeFile(absolutePath, content, "UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除一个文件
	 * 
	 * @param url
	 */
	public void deleteFile(String url) {
		File file = null;
		// A null url or a path that does not exist returns without effect.
		if (url != null) {
			file = new File(url);
		}

		if (file != null && file.exists()) {
			file.delete();
		} else {
			return;
		}
	}

	/**
	 * 添加一个Package
	 * 
	 * @param path
	 * @param name
	 * @param caption
	 * @param mime
	 */
	public void addPackage(String eid, String path, String name,
			String caption, String mime) {
		// The PackageNode built from the arguments supplies the stored path and the CMeta that
		// FileStore records for the new package.
		PackageNode packageNode = new PackageNode(path, name, caption, mime);
		CMeta meta = (CMeta) packageNode.getNodeMeta();
		new FileStore(eid).createPackage(packageNode.getPath(), meta);
	}

	/**
	 * 删除某个Package及其下所有元素
	 * 
	 * @param path
	 * @param name
	 */
	public void deletePackage(String eid, String path, String name,
			ArrayList<FileInfo> fileInfos) {
		PackageNode packageNode = new PackageNode(path, name, null, null);
		String fullName = packageNode.getFullPath();
		// Each listed file is deleted through a FileStore of its own storeType before the package
		// itself is cascaded away by its full path under the eid's store.
		for (FileInfo fileInfo : fileInfos) {
			new FileStore(fileInfo.storeType).deleteFileCascade(fileInfo);
		}
		new FileStore(eid).deletePackageCascade(fullName);
	}
}
