/*
 * Downloads files from an FTP server with Apache Commons Net, using address, port, userName and
 * password read once per instance from ftpconfig.properties under the EAS_HOME system property.
 * Each public call logs in on a new FTPClient held in a field, enters local passive mode,
 * transfers, and closes the connection in a finally block. The private copy helper relies on that
 * already open session. Because the client lives in one field, an instance must not run two
 * downloads at the same time.
 */
package com.dornemex.mbos.utils;

import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP
 */
public class FtpUtils implements IFtpUtils {
	/**
	 * ftp客户端对象：支持本地文件与远程ftp服务器文件的交换
	 */
	private FTPClient ftpClient = null;

	/**
	 * ftp客户端配置 包含登录用户名 密码，端口，地址
	 */
	private Properties props = null;

	private FtpUtils() {
		// A missing or unreadable config file makes construction throw Config_FTPConfig.
		props = loadPropFile();
	}

	/**
	 * ftp实例化
	 * 
	 * @return
	 */
	public static IFtpUtils getInstance() {
		return new FtpUtils();
	}

	/**
	 * 加载ftp配置文件
	 */
	private Properties loadPropFile() {
		// If EAS_HOME is unset, getProperty returns null and string concatenation makes the path
		// start with "null".
		String ftpconfigfile = System.getProperty("EAS_HOME") + "/server/properties/ftpconfig.properties";
		File file = new File(ftpconfigfile);
		if(!file.exists()){
			throw new MBosException(ErrorCode.Config_FTPConfig,"ftp config file not found: "+ftpconfigfile);
		}
		Properties prop = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(ftpconfigfile);
			// A load failure is logged and thrown as Config_FTPConfig.
			prop.load(in);
		} catch (IOException e) {
			LogUtil.getLogger("patchlog").error(e.getMessage(), e);
			throw new MBosException(ErrorCode.Config_FTPConfig,"ftp config file cannot be read: "+ftpconfigfile);
		}
		finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return prop;
	}

	/**
	 * 登陆ftp
	 * 
	 */
	private void login() {
		String address = props.getProperty("address");
		// parseInt runs outside the try, so a missing or non-numeric port escapes as
		// NumberFormatException instead of being logged.
		int port = Integer.parseInt(props.getProperty("port"));
		String username = props.getProperty("userName");
		String password = props.getProperty("password");
		ftpClient = new FTPClient();
		try {
			ftpClient.connect(address, port);
			ftpClient.login(username, password);
			// 二进制文件支持
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// 缓冲池支持
			ftpClient.setBufferSize(4096 * 1024);
			// This is the most recent server reply, from the setFileType command, because
			// setBufferSize only changes local settings.
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				// On a negative reply the connection is closed, but ftpClient stays non-null, so
				// the calling download still proceeds and fails at transfer time.
				this.closeConnect();
				LogUtil.getLogger("patchlog").error("FTP服务器连接失败");
			}
		} catch (Exception e) {
			LogUtil.getLogger("patchlog").error("FTP登录失败", e);
		}
	}
	
	/**
	 * 获取session配置信息
	 * 
	 * @return
	 * @throws Exception
	 */
	private Properties getSshConfig() throws Exception {
		Properties sshConfig = null;
		try {
			sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "no");
		} catch (Exception e) {
			throw e;
		}
		return sshConfig;
	}
	
	/**
	 * 关闭ftp连接
	 * 
	 * @throws Exception
	 */
	private void closeConnect() throws Exception {
		// Logout and disconnect are attempted separately, so a failed logout still leads to a
		// disconnect.
		if (this.ftpClient != null && this.ftpClient.isConnected()) {
			try {
				this.ftpClient.logout();    
			} catch (IOException e) {
				LogUtil.getLogger("patchlog").error("关闭FTP连接失败", e);
			}
			try {
				this.ftpClient.disconnect();
			} catch (IOException e) {
				LogUtil.getLogger("patchlog").error("关闭FTP连接失败", e);
			}
		}
	}

	/**
	 * 从ftp服务器下载一个文件 会登陆ftp 并且会在调用方法之后释放掉ftp登陆
	 * 
	 * @param ftpPath
	 *            ftp工作路径
	 * @param fileName
	 *            文件名称 如emp.html
	 * @param savePath
	 *            本地保存路径
	 * @throws Exception
	 */
	public void downloadFile(String ftpPath, String fileName, String savePath)
			throws Exception {
		// Each call logs in anew, and the finally block always closes the connection. Transfer
		// errors are logged and thrown.
		this.login();
		if (this.ftpClient != null) {
			OutputStream os = null;
			try {
				this.ftpClient.enterLocalPassiveMode();
				this.ftpClient.changeWorkingDirectory(ftpPath);
				File file = new File(savePath);
				try {
					// savePath is the full local file path and only its parent directories are
					// created, unlike copy, where localPath is a directory prefix.
					if (!file.exists() && !file.isDirectory()) {
						file.getParentFile().mkdirs();
					}
					os = new FileOutputStream(file);
					if (!this.ftpClient.retrieveFile(fileName, os)) {
						// A false return from retrieveFile becomes an IOException carrying the
						// server's reply text, which is logged and rethrown below.
						throw new IOException(this.ftpClient.getReplyString());
					}
				} catch (Exception e) {
					LogUtil.getLogger("patchlog").error("ftp传输文件失败" + savePath + fileName,
							e);
					throw e;
				}

			} finally {
				if (os != null) {
					os.close();
				}
				this.closeConnect();
			}
		}
	}

	/**
	 * 批量下载文件 已经进行过登陆
	 * 
	 * @param remotePath
	 * @param remoteName
	 * @param localPath
	 * @throws IOException
	 */
	private boolean copy(String remotePath, String remoteName, String localPath)
			throws IOException {
		// Returns false when the directory change fails or throws, when retrieveFile reports
		// failure, or on a logged IOException. The local file is localPath + remoteName with no
		// separator added, so localPath must end with one: "out/" + "A.class" gives "out/A.class".
		boolean isfile = true;
		try {
			isfile = this.ftpClient.changeWorkingDirectory(remotePath);
		} catch (Exception e) {
			isfile = false;
		}
		if (isfile) {
			OutputStream os = null;
			try {
				File file = new File(localPath);
				if (!file.exists() && !file.isDirectory()) {
					file.mkdirs();
				}
				File file1 = new File(localPath + remoteName);
				os = new FileOutputStream(file1);
				if (!this.ftpClient.retrieveFile(remoteName, os)) {
					return false;
				}
			} catch (IOException e) {
				LogUtil.getLogger("patchlog").error("ftp传输文件失败" + remotePath + remoteName,
						e);
				return false;
			} finally {
				if (os != null) {
					os.close();
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 从ftp服务器批量下载文件 会登陆ftp 并且会在调用方法之后释放掉ftp登陆
	 * 
	 * @param ftpPath
	 *            参考downloadFile
	 * @param fileName
	 * @param savePath
	 * @param types
	 *            文件类型 D 文件夹，F文件
	 * @return
	 * @throws Exception
	 */
	public boolean BatchdownloadFile(List<String> ftpPath,
			List<String> fileName, List<String> savePath, List<String> types)
					throws Exception {
		// The four lists are read by the same index, so each needs at least ftpPath.size()
		// entries. count includes skipped "D" entries and successful files. For example, three
		// entries with one "D", one success and one failure give count 2, so the method returns
		// false.
		int count = 0;
		this.login();
		if (this.ftpClient != null) {
			try {
				this.ftpClient.enterLocalPassiveMode();
				for (int i = 0; i < ftpPath.size(); i++) {
					String remotePath = ftpPath.get(i);
					String remoteName = fileName.get(i);
					String localPath = savePath.get(i);
					String type = types.get(i);
					if ("D".equals(type)) {// 文件夹先跳过
						count++;
						continue;
					}
					try {
						// For "Foo.class", every file in the same remote directory whose name
						// starts with "Foo$" is copied first. A failure among them throws, and
						// that exception is caught below, so the entry counts as failed and
						// Foo.class itself is not copied.
						if(remoteName.endsWith(".class")){
							String name = remoteName.replace(".class", "");
							this.ftpClient.changeWorkingDirectory(remotePath);
							FTPFile[] listing = ftpClient.listFiles();
							for(FTPFile ff :listing){
								if(ff.getName().startsWith(name + "$")){
									if(!this.copy(remotePath, ff.getName(), localPath))
										throw new Exception("ftp传输文件失败" + remotePath + remoteName);
								}
							}
						}
						if (this.copy(remotePath, remoteName, localPath)) {
							count++;
						}
					} catch (Exception e) {
						LogUtil.getLogger("patchlog").error(
								"ftp传输文件失败" + remotePath + remoteName, e);
					}
				}
			} finally {
				// Runs even when the loop throws, so the session opened by login is always closed.
				this.closeConnect();
			}
		}
		if (count != ftpPath.size()) {
			return false;
		} else {
			return true;

		}
	}
}
