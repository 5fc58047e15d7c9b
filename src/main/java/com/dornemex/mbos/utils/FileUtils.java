/*
 * Local file helpers that read text files as UTF-8 lines, write and copy files, delete trees,
 * classify files by name, and stamp a serviceId into JSON page files. A per-thread list records
 * the directories made by makeDir and the files written by the String and InputStream writeFile
 * overloads. On each thread, set must run before those calls, because they add to the list
 * returned by get and fail when it is null. rollback deletes what was recorded and close drops the
 * list. copyDirToTarget walks the source tree through the private copyDir and copyFile, and
 * encodeMetaFile combines getMime, getFileContent and writeFile.
 */
package com.dornemex.mbos.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class FileUtils {
    /**
     * Paths recorded on the current thread, in call order; null on any thread where set has not
     * run or close has run.
     */
    private static ThreadLocal<ArrayList<String>> createdPaths = new ThreadLocal<>();
    
    /**
     * Starts a fresh empty record for the calling thread and discards any earlier one, so paths
     * recorded before this call are no longer rolled back.
     */
    public static void set(){
    	createdPaths.set(new ArrayList<>());
    }
    
    /**
     * After this, rollback on the same thread throws NullPointerException until set is called
     * again, because get returns null.
     */
    public static void close(){
    	createdPaths.remove();
    }
    
    /**
     * Deletes the recorded paths in reverse order of recording, so files written into a directory
     * go before the directory. File.delete only removes empty directories; a path that still
     * cannot be deleted falls back to deleteOnExit.
     */
    public static void rollback(){
    	List<String> list = createdPaths.get();
    	for (int i = list.size() - 1; i >= 0; i--) {
			String str = list.get(i);
			File file = new File(str);
			// Paths that are already gone are skipped; the list is not emptied, so a second
			// rollback retries the same paths.
			if(file.exists()){
				if(file.delete()){
				}else{
					file.deleteOnExit();
				}
			}
		}
    }
    
    /**
     * 根据文件地址获取一个文件流
     * 
     * @param fileName
     * @return FileInputStream
     * @throws IOException
     */
    public static InputStream getFileInputStream(String fileName)
            throws IOException {
        // The caller owns the returned stream and must close it.
        FileInputStream in = new FileInputStream(fileName);
        return in;
    }

    /**
     * 根据文件路径获取文件内容
     * 
     * @param fileName
     * @return String
     * @throws IOException
     */
    public static String getFileContent(String fileName) throws IOException {
        FileInputStream in = new FileInputStream(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(in,
                "UTF-8"));
        String line = null;
        StringBuilder sb = new StringBuilder();
        // readLine strips any line ending and a "\n" is added back, so "a\r\nb" with no final
        // newline becomes "a\nb\n"; an empty file yields "".
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        in.close();
        return sb.toString();
    }

    /**
     * 根据一个文件流获取文件内容
     * 
     * @param in
     * @return String
     * @throws IOException
     */
    public static String getContent(InputStream in) throws IOException {
        // Same line-normalizing read as getFileContent, but on a caller's stream, which is closed
        // here once the end is reached.
        BufferedReader br = new BufferedReader(new InputStreamReader(in,
                "UTF-8"));
        String line = null;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        in.close();
        return sb.toString();
    }

    public static void makeDir(String path) {
    	try {
    		File file = new File(path);
			file.mkdirs();
			// The path is recorded whether or not mkdirs created it, so rollback also tries to
			// delete a directory that already existed, and File.delete removes it only if it is
			// empty.
			createdPaths.get().add(path);
		} catch (Exception e) {
			// Any exception in the block, including a missing thread record, is reported as
			// CANNOT_MAKE_DIR.
			throw new MBosException(ErrorCode.CANNOT_MAKE_DIR);
		}
    }

    /**
     * Writes data in the given encoding and replaces any existing file; an unknown encoding name
     * surfaces as an exception from IOUtils.write.
     */
    public static void writeFile(String fileName, String data, String encoding)
            throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(fileName);
            org.apache.commons.io.IOUtils.write(data, output, encoding);
        } finally {
        	// Recording happens in finally, so the name is added even when opening or writing
        	// failed; errors from close are swallowed.
        	createdPaths.get().add(fileName);
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Copies the whole stream into the file; the input stream is not closed here and stays with
     * the caller.
     */
    public static void writeFile(String fileName, InputStream in)
            throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(fileName);
            IOUtils.copy(in, output);
        } finally {
        	createdPaths.get().add(fileName);
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Unlike the other two overloads, this one records nothing in the thread's list, so rollback
     * leaves the file in place.
     */
    public static void writeFile(String fileName, byte[] bytes)
            throws IOException {
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(fileName));
            output.write(bytes);
            output.flush();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Deletes depth-first, children before the directory that holds them, and falls back to
     * deleteOnExit for anything that cannot be removed now. For a missing path listFiles returns
     * null, so only a failed delete and a deleteOnExit registration happen.
     */
    public static void deleteDir(String dirName) {
        File dir = new File(dirName);
        if(dir.isFile()){
        	if(dir.delete()){
        	}else{
        		dir.deleteOnExit();
        	}
        	return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteDir(files[i].getAbsolutePath());
            }
        }
        if (dir.delete()) {
		} else {
			dir.deleteOnExit();
		}
    }

	/**
	 * Same depth-first order, but delete results are ignored and there is no deleteOnExit
	 * fallback. A path that is missing at any level, including a child removed between listing and
	 * deletion, throws SourceNotFound_Exception.
	 */
	public static void deleteDirNow(String dirName) {
		File file = new File(dirName);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDirNow(files[i].getAbsolutePath());
				}
				file.delete();
			}
		} else {
			throw new MBosException(ErrorCode.SourceNotFound_Exception,"要删除目标文件不存在！文件路径:" + dirName);
		}
	}

    public static void copyDirToTarget(String srcUrl, String targetUrl)
            throws IOException {
        File srcFile = new File(srcUrl);
        File targetFile = new File(targetUrl);
        // The target tree is created before the source is checked, so it exists even when the
        // method then throws for a missing source.
        targetFile.mkdirs();
        if (!srcFile.exists()) {
			throw new MBosException(ErrorCode.SourceNotFound_Exception,"源复制文件不存在！文件路径:" + srcUrl);
		}
        File[] files = srcFile.listFiles();
        // Files are copied straight into the target and subdirectories recurse through copyDir
        // with separator-joined paths; nothing copied is recorded for rollback.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File target = new File(targetFile, files[i].getName());
                copyFile(files[i], target);
            }
            if (files[i].isDirectory()) {
                String srcSubDir = srcUrl + File.separator
                        + files[i].getName();
                String targetSubDir = targetUrl + File.separator
                        + files[i].getName();
                copyDir(srcSubDir, targetSubDir);
            }
        }
    }

    /**
     * Visits only the direct children of targetUrl. Each file that getMime classifies as PAGE is
     * parsed as a JSON object, gets a "serviceId" entry, and is written back as UTF-8. The rewrite
     * goes through writeFile, so set must be active on the thread and each rewritten file joins
     * the rollback list. Any exception for one file is swallowed and the loop moves on.
     */
    public static void encodeMetaFile(String targetUrl, String serviceId)
            throws IOException {
        File targetFile = new File(targetUrl);
        File[] files = targetFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String mime = getMime(file);
				if ("PAGE".equals(mime)) {
					try {
						String content = getFileContent(file.getAbsolutePath());
						JSONObject jo = JSON.parseObject(content);
						jo.put("serviceId", serviceId);
						content = JSON.toJSONString(jo);
						FileUtils.writeFile(file.getAbsolutePath(), content,"UTF-8");
					} catch (Exception e) {
						//ignore
					}
					
				}
			}
		}
    }
    
	public static String getMime(File file) {
		String name = file.getName();
		// Order matters: ".serverscript." is tested before ".html" and ".js", so
		// "a.serverscript.js" is SERVERSCRIPT. indexOf > 0 is a contains test that skips a match
		// at position 0, so "x.htmlz" is HTML while ".html" is not. The suffix tests are
		// case-sensitive, so "A.PNG" falls through to PAGE, as do directories and unknown names.
		if (name.indexOf(".serverscript.") > 0)
			return "SERVERSCRIPT";
		if (name.indexOf(".html") > 0)
			return "HTML";
		if (name.endsWith(".js"))
			return "SCRIPT";
		if (name.endsWith(".css"))
			return "CSS";
		if (name.endsWith(".png") || name.endsWith(".jpg")
				|| name.endsWith(".gif"))
			return "IMAGE";
		return "PAGE";
	}

    /**
     * Recursive worker for copyDirToTarget, with the same create-first and missing-source rules at
     * every level.
     */
    private static void copyDir(String srcPath, String targetPath)
            throws IOException {
        File srcDir = new File(srcPath);
        File targetDir = new File(targetPath);
        targetDir.mkdirs();
        if (!srcDir.exists()) {
			throw new MBosException(ErrorCode.SourceNotFound_Exception,"源复制文件不存在！文件路径:" + srcPath);
		}
        File[] files = srcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File targetFile = new File(targetDir, files[i].getName());
                copyFile(files[i], targetFile);
            }
            if (files[i].isDirectory()) {
                String srcSubPath = srcPath + File.separator
                        + files[i].getName();
                String targetSubPath = targetPath + File.separator
                        + files[i].getName();
                copyDir(srcSubPath, targetSubPath);
            }
        }
    }

    public static void copyFile(File file, File target) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                file));
        BufferedOutputStream bos;
        // If the target cannot be opened, the already opened source is closed before the
        // IOException is rethrown.
        try {
            bos = new BufferedOutputStream(new FileOutputStream(target));
        } catch (IOException e) {
            IOUtils.closeQuietly(bis);
            throw e;
        }
        try {
            // Copies in 1024-byte chunks; a read or write failure becomes Other_Unknow carrying
            // both paths.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (Exception e) {
        	throw new MBosException(ErrorCode.Other_Unknow,"复制文件流IO 写入失败! 源文件路径:"
                    + file.getAbsolutePath() + "; 目标文件路径:" + target.getAbsolutePath());
        } finally {
            try {
                bis.close();
                // Closing the buffered output flushes its last bytes, so a failure at that point
                // is reported as a close failure.
                bos.close();
            } catch (Exception e) {
				throw new MBosException(ErrorCode.Other_Unknow,"复制文件流IO关闭失败！源文件路径:"
                        + file.getAbsolutePath() + "; 目标文件路径:" + target.getAbsolutePath());
            }
        }

    }
}
