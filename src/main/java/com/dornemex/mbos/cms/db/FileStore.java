/*
 * Keeps one directory per eid under the configured store directory. The create methods join a
 * relative path and a meta name into a FileInfo and make the needed directories, and the delete
 * methods remove a single file or a directory tree. isInside compares canonical paths to keep the
 * eid root inside the store directory, and to keep create and package-delete targets inside the
 * eid root. urlRoot equals fileRoot, so each url matches its absolutePath.
 */
package com.dornemex.mbos.cms.db;

import java.io.File;
import java.io.IOException;

import com.dornemex.mbos.cms.CMeta;
import com.dornemex.mbos.factory.FactoryFactory;

/**
 * 描述文件存储
 */
public class FileStore {

	private String eid;
	private String urlRoot;
	private String fileRoot;
	private File rootFile;

	/**
	 * Example: store dir "/data/store" or "/data/store/" with eid "e1" both give fileRoot
	 * "/data/store/e1/".
	 */
	public FileStore(String eid) {
		this.eid = eid;
		String storeDir = FactoryFactory.getConfig().getStoreDir();
		if (storeDir != null) {
			if (storeDir.endsWith("/")) {
				fileRoot = storeDir + eid + "/";
			} else {
				fileRoot = storeDir + "/" + eid + "/";
			}
		}

		rootFile = new File(fileRoot);

		// Rejects an eid such as "../other" whose canonical directory lies outside the store
		// directory.
		if (!isInside(new File(storeDir), rootFile)) {
			throw new IllegalArgumentException("eid: " + eid);
		}

		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		if (!rootFile.exists()) {
			throw new IllegalStateException("没有文件夹" + fileRoot);
		}
		urlRoot = fileRoot;
	}

	// ==============================================================================================================
	public String getType() {
		return "default";
	}

	/**
	 * 创建文件，由于文件中有包含的内容，采用此方式[创建文件]
	 * 
	 * @param path
	 * @param meta
	 * @return 包含相对路径、绝对路径和url的存储信息
	 */
	public FileInfo createFile(String path, CMeta meta) {
		FileInfo fileInfo = new FileInfo();
		// Example: path "docs" and name "a.txt" give relativePath "docs/a.txt" and absolutePath
		// "/data/store/e1/docs/a.txt".
		String relativePath = getRelativePath(path, meta.getName());
		fileInfo.relativePath = relativePath;
		fileInfo.url = urlRoot + relativePath;
		fileInfo.absolutePath = fileRoot + relativePath;
		File file = new File(fileInfo.absolutePath);
		if (!isInside(rootFile, file)) {
			throw new IllegalArgumentException("path: " + relativePath);
		}
		// Only parent directories are made here, not the file itself. A false from mkdirs is
		// accepted when the directory exists anyway, for example because another caller created it
		// concurrently.
		File parent = file.getParentFile();
		if (!parent.exists()) {
			boolean b = parent.mkdirs();
			if (!b && !parent.isDirectory()) {
				throw new IllegalStateException("没有文件夹");
			}
		}

		return fileInfo;
	}

	/**
	 * 创建目录，采用此方式[创建文件夹]
	 * 
	 * @param path
	 * @param meta
	 * @return 包含相对路径、绝对路径和url的存储信息
	 */
	public FileInfo createPackage(String path, CMeta meta) {
		FileInfo fileInfo = new FileInfo();
		String relativePath = getRelativePath(path, meta.getName());
		fileInfo.relativePath = relativePath;
		fileInfo.url = urlRoot + relativePath;
		fileInfo.absolutePath = fileRoot + relativePath;
		File file = new File(fileInfo.absolutePath);
		if (!isInside(rootFile, file)) {
			throw new IllegalArgumentException("path: " + relativePath);
		}
		// An existing directory is reused; a regular file at that path is an error.
		if (file.exists()) {
			if (file.isFile()) {
				throw new IllegalStateException("没有文件夹");
			}
		} else {
			makeDir(fileInfo.absolutePath);
		}
		return fileInfo;
	}

	private void makeDir(String path) {
		try {
			File file = new File(path);
			file.mkdirs();
		} catch (Exception e) {
			try {
				throw new Exception("没有文件夹");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public String getRelativePath(String path, String name) {
		return path + "/" + name;
	}

	public String getAbsPath(String path) {
		return fileRoot + path;
	}

	public String getAbsPath(String path, String name) {
		return fileRoot + path + "/" + name;
	}

	// ==========================================================================================================================

	/**
	 * 删除文件，将本地的物理文件删除
	 * 
	 * @param fileInfo
	 */
	public void deleteFileCascade(FileInfo fileInfo) {
		File file = new File(fileInfo.absolutePath);
		delete(file);
	}

	/**
	 * A missing file counts as deleted; a directory is left in place and reports false.
	 */
	private boolean delete(File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.isFile()) {
			boolean b = file.delete();
			return b;
		}
		return false;
	}

	/**
	 * 删除文件夹，将本地的文件夹、子文件夹和文件删除
	 * 
	 * @param fullName
	 */
	public void deletePackageCascade(String fullName) {
		String fullPath = getAbsPath(fullName);
		File file = new File(fullPath);
		if (!isInside(rootFile, file)) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		deleteCascade(file);
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The appended separator stops base "/data/e1" from
	 * matching "/data/e10". An IOException counts as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(basePath)
					|| target.startsWith(basePath.endsWith(File.separator)
							? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean deleteCascade(File file) {
		if (file.isFile()) {
			return file.delete();
		}
		// The eid root itself is never removed; for example, deletePackageCascade("") stops here.
		if (file.equals(rootFile)) {
			return false;
		}

		// listFiles returns null on an I/O error; then, as for an empty directory, a direct delete
		// is tried.
		File[] children = file.listFiles();
		if (children == null || children.length == 0)
			return file.delete();

		boolean all = true;
		for (int i = 0; i < children.length; i++) {
			if (!deleteCascade(children[i])) {
				all = false;
			}

			if (all)
				all = file.delete();
		}

		file.delete();

		return all;
	}
}
