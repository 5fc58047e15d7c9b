/*
 * Serves management requests for the mobile BOS module: checking whether a newer package is
 * published, installing it, and listing data centres. The version check and the update both
 * download the package zip from the configured home page to the same fixed path under the EAS_HOME
 * deploy directory, replacing any earlier copy. The check then reads a version entry from the zip,
 * while the update extracts every entry into the eas.ear directory. The data-centre lookup builds
 * a JSON object that the servlet overload writes back as UTF-8. Only the logger and the home-page
 * URL are static; no other state is kept between calls.
 */
package com.dornemex.mbos.actions;

import com.alibaba.fastjson.JSONObject;
import com.dornemex.eas.base.common.DCInfo;
import com.dornemex.eas.base.common.DCRegister;
import com.dornemex.mbos.apiserver.APIServerFactory;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.StringUtils;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

public class ManageAction {
	private static Logger logger = Logger.getLogger(ManageAction.class);
	/**
	 * Read from Config once when the class is initialised; each download URL is built from it on
	 * every call.
	 */
	public static String MBOS_HOME_PAGE=Config.getInstance().getMbosHomePage();
	//getCurrentVersion 获取当前 移动BOS 版本
	//获取服务端 当前 移动BOS版本
    public void checkVersion(HttpServletRequest request,
                             HttpServletResponse response) throws IOException {
    	// The body is written only when the check produced a result; when it returns null nothing
    	// is written and the response body stays empty.
    	String newer = checkVersion();
    	if (newer != null) {
    		response.setContentType("text/html;charset=utf-8");
    		OutputStreamWriter writer = new OutputStreamWriter(
    				new BufferedOutputStream(response.getOutputStream()), "utf-8");
    		writer.write(newer);
    		writer.close();
    	}
    }

    /**
     * Returns "true" when the downloaded package's version is numerically higher than the running
     * one and "false" otherwise. It returns null when the zip cannot be read, when no entry name
     * contains "version", or when either version fails to parse. A failed download is outside the
     * try, so it propagates as a RuntimeException.
     */
    String checkVersion() {
    	String currentVersion = APIServerFactory.getCurrentVersion();
    	String eas_home = System.getProperty("EAS_HOME");
    	String destFilePath =eas_home+"/server/deploy/eas.ear/mbos_eas.zip";
    	downloadFile(MBOS_HOME_PAGE+"/doc/asset/移动BOS安装包.zip",  destFilePath);
    	
    	String destFileDirPath =eas_home+"/server/deploy/eas.ear/tmp";
    	
    	File zipFile = new File(destFilePath);
    	File pathFile = new File(destFileDirPath);
    	
		if(!pathFile.exists()) {
			pathFile.mkdirs();
		}

		ZipFile zip = null;

		OutputStream out = null;
		InputStream in = null;
		
		try {
			zip = new ZipFile(zipFile);
			for (Enumeration entries = zip.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				in = zip.getInputStream(entry);

				String outPath = (destFileDirPath + zipEntryName)
						.replaceAll("\\*", "/");

				File file = new File(outPath.substring(0, outPath
						.lastIndexOf('/')));

				// Only the first entry whose name contains "version" is read; every other entry is
				// skipped, and the method returns from inside the loop once that entry is found.
				if(zipEntryName.indexOf("version")<0){
					continue;
				}
				
				Properties prop = new Properties();
				InputStreamReader reader = null;
				try {
					reader = new InputStreamReader(in, "UTF-8");
					prop.load(reader);
				} catch (IOException e) {
					throw e;
				} finally {
					in.close();
				}
				String versionStr = prop.getProperty("version");
				
				//判断是否升级 false ture
				 Double clientV = Double.parseDouble(currentVersion) ;
				 Double serverV = Double.parseDouble(versionStr) ;
				 // Compares as doubles: a current version of 8.5 against a package version of 8.6
				 // gives compareTo -1 and so "true"; equal versions give 0 and "false".
				 return String.valueOf(clientV.compareTo(serverV)<0);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			
		} finally {
			// This finally block also runs after the early return from inside the loop, so the zip
			// is closed in every case.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return null;
    }
    
    /**
     * Downloads the package and unpacks it directly into the eas.ear deploy directory, overwriting
     * existing files; nothing is written to the response.
     */
    public void updateWar(HttpServletRequest request,
            HttpServletResponse response) throws HttpException, IOException{
		String eas_home = System.getProperty("EAS_HOME");
		String destFilePath =eas_home+"/server/deploy/eas.ear/mbos_eas.zip";
		String descDir =eas_home+"/server/deploy/eas.ear/";
    	downloadFile(MBOS_HOME_PAGE+"/doc/asset/移动BOS安装包.zip",  destFilePath);
        zipFile(destFilePath, descDir);
    }
    
    /**
     * Extracts every entry of the zip under descDir, creating parent directories as needed and
     * overwriting files that already exist.
     */
    private void zipFile(String sourceFile, String descDir) {
    	File zipFile = new File(sourceFile);
		File pathFile = new File(descDir);
		if(!pathFile.exists()) {
			pathFile.mkdirs();
		}

		ZipFile zip = null;

		OutputStream out = null;
		InputStream in = null;

		try {
			zip = new ZipFile(zipFile);
			for (Enumeration entries = zip.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();
				in = zip.getInputStream(entry);

				String outPath = (descDir + zipEntryName)
						.replaceAll("\\*", "/");
				File file = new File(outPath.substring(0, outPath
						.lastIndexOf('/')));

				// Rejects any entry whose resolved path leaves descDir. With descDir
				// ".../eas.ear/", the entry "../x" resolves to ".../deploy/x", fails the prefix
				// test, and the IOException aborts extraction as a RuntimeException. The appended
				// separator stops a sibling such as "eas.ear2" from matching.
				if (!new File(outPath).getCanonicalPath().startsWith(
						pathFile.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid zip entry: " + zipEntryName);
				}

				// 创建上级目录
				if (!file.exists()) {
					file.mkdirs();
				}

				// 目录条目无需解压
				if (new File(outPath).isDirectory()) {
					continue;
				}

				// 写出解压后的文件
				out = new FileOutputStream(outPath);
				byte[] buf1 = new byte[1024];
				int len;
				while ((len = in.read(buf1)) > 0) {
					out.write(buf1, 0, len);
				}
				out.close();
				in.close();
			}
		} catch (ZipException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// Closes whichever stream was still open when the loop ended early; closing a stream
			// that is already closed has no effect.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(zip != null){
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Deletes any existing file at localFilePath first, so no old copy survives a failed download.
     * Every failure is rethrown as a RuntimeException, including an HTTP error status raised by
     * getInputStream.
     */
    private  void downloadFile(String remoteFilePath, String localFilePath) {
        URL urlfile = null;
        HttpURLConnection httpUrl = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File f = new File(localFilePath);
        try {
            if(f.exists()){
                f.delete();
            }
            urlfile = new URL(remoteFilePath);
            httpUrl = (HttpURLConnection) urlfile.openConnection();
            httpUrl.connect();
            bis = new BufferedInputStream(httpUrl.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // len starts as the buffer size and is then reused to hold the byte count of each
            // read.
            int len = 2048;
            byte[] b = new byte[len];
            while ((len = bis.read(b)) != -1) {
            	bos.write(b, 0, len);
            }
            bos.flush();
            bis.close();
            httpUrl.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
               e.printStackTrace();
            }

        }
    }
    
    @SuppressWarnings("unchecked")
	public void getDataCenter(HttpServletRequest httpRequest,
			HttpServletResponse response) throws UnsupportedEncodingException,
			IOException {
		responseWriteJson(response, getDataCenter(httpRequest.getParameter("eid"), httpRequest.getParameter("local"),
				httpRequest.getParameter("appType")).toJSONString());
	}

	/**
	 * Validates eid and, when appType is YZJ, looks up the tenant's database code to mark the
	 * matching data centre. Returns {success:"true", result:[...]} with one map per registered
	 * data centre.
	 */
	JSONObject getDataCenter(String eid, String local, String appType) {
		ArrayList<Object> returnList = new ArrayList<Object>();
		logger.error("mbos getDataCenter eid=" + eid);
		Map<String,Object> resultMap = new HashMap<String, Object>();
		//参数合法性校验
		if (StringUtils.isEmpty(eid) || eid.length() > 50) {
			throw new MBosException(ErrorCode.INVALID_INPUT, "eid参数非法！");
		}
		
		// A missing or empty locale falls back to "L2" for the data-centre titles.
		local = StringUtils.isEmpty(local) ? "L2" : local;
		String aix ="";
		try {
			if ("YZJ".equalsIgnoreCase(appType)) {
				XTServiceConfig cfg = XTServiceConfig.getInstance();
				cfg.checkXTServiceConfigFile(eid);
				aix = cfg.getDbCode(eid);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		try {
			ArrayList<DCInfo> dcList = new DCRegister().getDCList();
			for (DCInfo dcInfo : dcList) {
				Map<String,Object> returnMap = new HashMap<String, Object>();
				// accountId joins eid and the data-centre number, so eid "1001" with number "A01"
				// gives "1001-A01".
				returnMap.put("accountId", eid + "-" + dcInfo.getNumber());
				returnMap.put("dBNumber", dcInfo.getNumber());
				returnMap.put("dBTitle", dcInfo.getName(local));
				returnMap.put("dBType", dcInfo.getDBType());
				// Only the data centre whose number equals the resolved database code gets
				// "sel":"true"; the others carry no sel key at all.
				if(aix.equals(dcInfo.getNumber())) {
					returnMap.put("sel", "true");
				}
				returnList.add(returnMap);
			}
			resultMap.put("success", "true");
			resultMap.put("result", returnList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new MBosException(ErrorCode.EAS_DATACNTER_Exception, e.getMessage(),e);
		}
		return new JSONObject(resultMap);
	}
    
    /**
     * Writes the string as UTF-8 with content type text/json, then closes the response stream, so
     * nothing more can be written afterwards.
     */
    private void responseWriteJson(ServletResponse response, String resultJson)
 			throws UnsupportedEncodingException, IOException {
 		response.setContentType("text/json;charset=utf-8");
 		OutputStreamWriter writer = new OutputStreamWriter(
 				response.getOutputStream(), "utf-8");
 		writer.write(resultJson);
 		writer.flush();
 		writer.close();
 	}
}
