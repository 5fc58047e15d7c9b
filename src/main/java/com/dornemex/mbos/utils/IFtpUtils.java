/*
 * Contract for FTP downloads: a single file per call, or many files from parallel lists in one
 * session.
 */
package com.dornemex.mbos.utils;

import java.util.List;

public interface IFtpUtils {
	public void downloadFile(String ftpPath, String fileName, String savePath)
			throws Exception;

	public boolean BatchdownloadFile(List<String> ftpPath,
			List<String> fileName, List<String> savePath, List<String> types)
					throws Exception;

}
