/*
 * Stores per-enterprise resource files under the configured store directory in an
 * entResource/<eid> folder, records each base name in t_ent_resource, and lists or checks those
 * resources. Upload and existence checks first test the target with isInside, so a name whose
 * canonical path leaves the enterprise folder is rejected before any database or disk work.
 */
package com.dornemex.mbos.entResource;

import com.alibaba.fastjson.JSONArray;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class EntResourceManager {
	
	public static String ENT_RESOURCE_URL_PREFIX = "/entResource/";

	private static String getPath(String eid){
		String storeDir = Config.getInstance().getStoreDir();
		String path = storeDir +ENT_RESOURCE_URL_PREFIX +  eid;
		return path;
	}

	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator keeps a sibling folder such as entResource/12 from matching the
		// base entResource/1.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	public static void uploadResource(String eid, FileItem fileItem ){
		try (InputStream is = fileItem.getInputStream()) {
			String name = fileItem.getName();
			// Keeps only the part after the last / or \, so a client path like C:\docs\a.png
			// becomes a.png.
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			// Splits at the first dot: report.tar.gz gives fileName report and postfix tar.gz;
			// with no dot, postfix stays null and the concatenations below produce a name ending
			// in .null.
			int index = name.indexOf(".");
			String fileName = null;
			String postfix = null;
			if(index <0){
				fileName=name;
				postfix = null;
			}else {
				fileName = name.substring(0, index);
				postfix = name.substring(index+1, name.length()) ;
			}
			String path = getPath(eid);
			File target = new File(path+"/"+fileName+"."+postfix);
			if(!isInside(new File(path), target)){
				is.close();
				throw new IllegalArgumentException("Invalid file name: " + name);
			}
			DB db = DBFactory.getDBUtil();
			String selectSql = "select id from t_ent_resource where eid =? and fileName=?";	
			// A row is added only for a new (eid, fileName) pair; re-uploading the same base name
			// keeps the existing row and overwrites the file on disk.
			if(db.executeQuery(selectSql, eid, fileName).size()<1){
				String insertSql = "INSERT INTO t_ent_resource (eid, fileName, postfix) VALUES (?, ?, ?);";
				db.executeUpdate(insertSql, eid, fileName, postfix);
				
			}
			FileUtils.makeDir(path);
			FileUtils.writeFile(path+"/"+fileName+"."+postfix, is);
			is.close();
		} catch (Exception e) {
			throw new MBosException(ErrorCode.Other_Unknow,e);
		}
		
	}
	
	public static JSONArray listResouce(String eid,String resourceType){
		String sql = "SELECT id,eid,fileName,postfix FROM t_ent_resource where eid=? ";
		String[] param = new String[]{eid};
		if(!StringUtils.isEmpty(resourceType)){
			sql=sql+" and postfix in (";
			// For resourceType png,jpg the query ends in postfix in (?,?); with parameters eid,
			// png, jpg.
			String[] types = resourceType.split(",");
			for(int i = 0;i<types.length;i++){
				sql=sql+"?";
				if(i!=types.length-1){
					sql=sql+",";
				}
			}
			sql+=");";
			param= new String[types.length+1];
			param[0]= eid;
			for(int i = 0;i<types.length;i++){
				param[i+1]= types[i];
			}
		}
		 
		DB db = DBFactory.getDBUtil();
		return db.innerExecuteQuery(sql,param);
	}
	
	/**
	 * Returns false rather than throwing when the name escapes the enterprise folder or cannot be
	 * canonicalized.
	 */
	public static boolean checkResourceExits(String fileName,String eid){
		String path = getPath(eid);
		File file = new File(path+"/"+fileName);
		try {
			if(!isInside(new File(path), file)){
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		return file.exists();
	}

	
}
