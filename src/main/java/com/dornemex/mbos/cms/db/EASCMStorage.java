/*
 * Keeps an enterprise's content tree of packages (folders) and files, with metadata rows in
 * t_package and t_file keyed by enterprise id and full name, and file bytes on disk through
 * FileStore under a per-enterprise store directory. Writes check for an existing entry, reserve
 * the store location, insert the row and then write the bytes. Reads find a file first at the
 * default path under the store directory, then at the stored absolute path, then at the stored
 * relative path. Listings build PackageNode and FileNode trees, limited to the session's user or
 * cloud user when the enterprise's isolation level asks for it. Database calls take their Context
 * from the current session, so they need an active session and request context.
 */
package com.dornemex.mbos.cms.db;

import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.appstore.AppStoreStorage;
import com.dornemex.mbos.cms.CMStorage;
import com.dornemex.mbos.cms.CMeta;
import com.dornemex.mbos.cms.FileNode;
import com.dornemex.mbos.cms.MIMECheck;
import com.dornemex.mbos.cms.Node;
import com.dornemex.mbos.cms.PackageNode;
import com.dornemex.mbos.combo.PageCombo;
import com.dornemex.mbos.core.RequestContext;
import com.dornemex.mbos.enterprise.EntInfo;
import com.dornemex.mbos.enterprise.EntInfoLoader;
import com.dornemex.mbos.enterprise.IsolateLevel;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.factory.FactoryFactory;
import com.dornemex.mbos.factory.ObjectFactory;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.LoggerFactory;
import com.dornemex.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Holds no per-instance state; each call rebuilds its FileNode or PackageNode from the path and
 * name arguments and reads the user, cloud user and database Context from the current request and
 * session.
 */
public class EASCMStorage implements CMStorage {
	private static Logger logger = Logger.getLogger(DBCMStorage.class);

	/**
	 * Rejects an existing file, creates the store location, inserts the t_file row and then copies
	 * the stream to the new absolute path, so the row exists before any bytes are written.
	 */
	public void uploadFile(String eid, String path, String name, String caption, String mime, InputStream in) {
		FileNode fileNode = new FileNode(path, name, caption, mime, null);
		String nodePath = fileNode.getPath();
		CMeta meta = (CMeta) fileNode.getNodeMeta();
		FileStore fileStore = new FileStore(eid);
		try {
			// Passing false makes getFile return null instead of throwing when nothing is found,
			// so a non-null result means the file already exists.
			File file = getFile(eid, fileNode, false);
			if (file != null) {
				throw new MBosException(ErrorCode.Storage_FileExist);
			}
			FileInfo fileInfo = fileStore.createFile(nodePath, meta);
			insertFile(eid, nodePath, meta, fileInfo, fileStore.getType());
			FileUtils.writeFile(fileInfo.absolutePath, in);
		} catch (MBosException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	public void addFile(String eid, String path, String name, String caption, String mime, String content) {
		addFile(eid, path, name, caption, mime, content, false);
	}

	/**
	 * Builds the full name from path and name and records the store type, relative and absolute
	 * paths and URL in t_file, with creator fields taken from the session. Example: path "apps",
	 * name "a.html" gives full name "apps/a.html"; path null, "" or "/" gives "a.html" with fpath
	 * stored as "".
	 */
	private void insertFile(String eid, String path, CMeta meta, FileInfo fileInfo, String fileStoreType) throws SQLException {
		String sql = "insert into t_file(feid,ffullname,fpath,fname,fcaption,fmime,fstoretype,fstorepath,fstoreabspath,furl,fcreatetime,flastupdatetime,fcreateuser,flastupdateuser,fcreateclouduser) "
				+ "values(?,?,?,?,?,?,?,?,?,?,now(),now(),?,?,?)";

		String name = meta.getName();
		String fullName = null;
		if (path == null || path.length() == 0 || path.equals("/")) {
			path = "";
			fullName = name;
		} else
			fullName = path + "/" + name;

		String user = null;
		// Both attributes are read in one session lookup; either may be null, and cloudUser
		// decides which parameter set is used below.
		Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user", "cloudUser" });
		user = sessionInfo.get("user");
		String cloudUser = sessionInfo.get("cloudUser");

		try {
			// 这两个东西要是为null,那就是sessionid或cookie有问题啊...
			SessionInfo currentSession = SessionManager.currentSessionInfo();
			Context ctx = (Context) currentSession.getContext();

			Object[] params;
			// user fills both fcreateuser and flastupdateuser; fcreateclouduser gets cloudUser, or
			// the fixed numeric value when the session has none.
			if (cloudUser != null) {
				params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), fileStoreType, fileInfo.relativePath, fileInfo.absolutePath, fileInfo.url,user,user,cloudUser};
			} else {
				params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), fileStoreType, fileInfo.relativePath, fileInfo.absolutePath, fileInfo.url,user,user,12};
			}
			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Database failures here are wrapped as Storage_DBSQLException, so the callers'
			// MBosException branch rethrows them and the file bytes are not written.
			throw new MBosException(ErrorCode.Storage_DBSQLException, null, e);
		}
	}

	/**
	 * Same flow as uploadFile, but the content is a string written as UTF-8; cachePage is not read
	 * here.
	 */
	@Override
	public void addFile(String eid, String path, String name, String caption, String mime, String content, boolean cachePage) {
		FileNode fileNode = new FileNode(path, name, caption, mime, content);
		String nodePath = fileNode.getPath();
		CMeta meta = (CMeta) fileNode.getNodeMeta();
		FileStore fileStore = new FileStore(eid);
		try {
			File file = getFile(eid, fileNode, false);
			if (file != null) {
				throw new MBosException(ErrorCode.Storage_FileExist);
			}
			FileInfo fileInfo = fileStore.createFile(nodePath, meta);
			insertFile(eid, nodePath, meta, fileInfo, fileStore.getType());
			FileUtils.writeFile(fileInfo.absolutePath, content, "UTF-8");
		} catch (MBosException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Overwrites an existing file's content as UTF-8; getFile is called with true, so a missing
	 * file raises Storage_FileNotExist instead of creating a new one. The t_file row, caption
	 * included, is left unchanged.
	 */
	public void updateFile(String eid, String path, String name, String caption, String content) {
		FileNode fileNode = new FileNode(path, name, caption, null, content);
		try {
			File file = getFile(eid, fileNode, true);
			FileUtils.writeFile(file.getAbsolutePath(), content, "UTF-8");
		} catch (MBosException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new MBosException(ErrorCode.Storage_IOException, null, e);
		}
		// Runs only after a successful write, because any failure during the write has already
		// been rethrown.
		try {
			if (MIMECheck.isPage(name)) {
				ObjectFactory.getPage(eid, path, name);
			}
		} catch (MBosException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Deletes the t_file row, then the disk file, then page entries for page names. Failures while
	 * resolving the file or deleting the row are only logged, so the later steps still run.
	 */
	public void deleteFile(String eid, String path, String name) {
		FileNode fileNode = new FileNode(path, name, null, null, null);

		File file = null;
		try {
			// A missing file throws here and is logged; file stays null, so the disk delete below
			// is skipped while the row delete is still tried.
			file = getFile(eid, fileNode, true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		String sql = "delete from t_file where feid=? and ffullname=?";
		String fullName = fileNode.getFullPath();
		try {
			// 这两个东西要是为null,那就是sessionid或cookie有问题啊...
			SessionInfo currentSession = SessionManager.currentSessionInfo();
			Context ctx = (Context) currentSession.getContext();
			Object[] params = { eid, fullName };

			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		if (file != null && file.exists())
			file.delete();

		// For page names, the entries held by ObjectFactory and PageCombo for this path and name
		// are removed after the row and file are gone.
		try {
			if (MIMECheck.isPage(name)) {
				ObjectFactory.removePage(eid, path, name);
				PageCombo.remove(eid, path, name);
			}
		} catch (MBosException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}

	}

	/**
	 * Throws Storage_PackageExist for a duplicate full name, creates the package in the store and
	 * then inserts the t_package row; insert failures are only logged, so the store directory can
	 * exist without a row.
	 */
	public void addPackage(String eid, String path, String name, String caption, String mime, String iconurl, String decription) {
		PackageNode packageNode = new PackageNode(path, name, caption, mime, iconurl, decription);

		if (existsPackage(eid, packageNode.getPath(), packageNode.getNodeMeta().getName())) {
			throw new MBosException(ErrorCode.Storage_PackageExist);
		}
		CMeta meta = (CMeta) packageNode.getNodeMeta();
		String nodePath = packageNode.getPath();
		FileStore fileStore = new FileStore(eid);
		fileStore.createPackage(packageNode.getPath(), meta);
		try {
			insertPackage(eid, nodePath, meta);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * flevel counts the full name's segments, e.g. "apps/demo/img" gives 3 and a root package
	 * "demo" gives 1. The creator columns follow the same rule as insertFile, and errors are
	 * logged rather than thrown.
	 */
	private void insertPackage(String eid, String path, CMeta meta) throws Exception {
		String sql = "insert into t_package(feid,ffullname,fpath,fname,fcaption,fmime,flevel,fcreatetime,flastupdatetime,fcreateuser,flastupdateuser,fcreateclouduser,ficonurl,fdecription) "
				+ "values(?,?,?,?,?,?,?,now(),now(),?,?,?,?,?)";

		String name = meta.getName();
		String fullName = null;
		if (path == null || path.length() == 0 || path.equals("/")) {
			path = "";
			fullName = name;
		} else
			fullName = path + "/" + name;

		int level = fullName.split("/").length;

		Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user", "cloudUser" });
		String user = sessionInfo.get("user");
		String cloudUser = sessionInfo.get("cloudUser");

		try {
			// 这两个东西要是为null,那就是sessionid或cookie有问题啊...
			SessionInfo currentSession = SessionManager.currentSessionInfo();
			Context ctx = (Context) currentSession.getContext();

			Object[] params;
			if (cloudUser != null) {
				params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), level,user,user, cloudUser,meta.getIconurl(),meta.getDecription()};
			} else {
				params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), level,user,user, 12,meta.getIconurl(),meta.getDecription()};
			}
			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Changes only caption, icon URL and description; the row's name and path stay the same, and
	 * an unmatched full name updates nothing without any error.
	 */
	public void updatePackage(String eid, String path, String name, String caption,String iconurl,String decription) {

		PackageNode packageNode = new PackageNode(path, name, caption, null,iconurl,decription);
		
		String sql = "update t_package set fcaption=?,ficonurl=?,fdecription=? where feid=? and ffullname=?";
		String fullName = packageNode.getFullPath();
		Object[] params = new Object[] { packageNode.getNodeMeta().getCaption(),packageNode.getNodeMeta().getIconurl(),packageNode.getNodeMeta().getDecription(), eid, fullName };

		try {
			// 这两个东西要是为null,那就是sessionid或cookie有问题啊...
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = (Context) sessionInfo.getContext();
			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Removes a package and everything below it: the store locations of affected files are read
	 * first, because the rows that hold them are deleted next, then package rows go, and last the
	 * disk files and package directory.
	 */
	public void deletePackage(String eid, String path, String name) {
		PackageNode packageNode = new PackageNode(path, name, null, null,null,null);
		
		if (!existsPackage(eid, packageNode.getPath(), packageNode.getNodeMeta().getName())) {
			ErrorCode errorCode = ErrorCode.Storage_PackageNotExist;
			throw new MBosException(errorCode, "path:" + packageNode.getPath() + ",name:" + packageNode.getNodeMeta().getName());
		}

		String fullName = packageNode.getFullPath();

		// After trim the first character cannot be a space, so this only returns when a space sits
		// inside the full name, e.g. "my app"; such a package is left in place with no error.
		if (fullName.trim().indexOf(" ") > 0)
			return;

		String sql = "select fstoretype,fstorepath,fstoreabspath from t_file where feid = ? and ( ffullname=? or ffullname like ?)";
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		// "name/%" matches descendants only, e.g. "apps" matches "apps" and "apps/x/y.html" but
		// not "apps2".
		Object[] params = new Object[] { eid, fullName, fullName + "/%" };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			while (rs.next()) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.storeType = rs.getString(1);
				fileInfo.relativePath = rs.getString(2);
				fileInfo.absolutePath = rs.getString(3);
				fileInfos.add(fileInfo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		sql = "delete from t_file where feid = ? and ( ffullname=? or ffullname like ?)";
		params = new Object[] { eid, fullName, fullName + "/%" };
		try {
			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		sql = "delete from t_package where feid = ? and ( ffullname=? or ffullname like ?)";
		params = new Object[] { eid, fullName, fullName + "/%" };
		try {
			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Each file is removed through a FileStore built from its recorded store type before the
		// package directory itself is removed by full name.
		for (FileInfo fileInfo : fileInfos) {
			new FileStore(fileInfo.storeType).deleteFileCascade(fileInfo);
		}
		new FileStore(eid).deletePackageCascade(fullName);
	}

	/**
	 * Lists only the direct children of path.
	 */
	public Node[] listChildren(String eid, String path) {
		return listChildren(eid, path, false);
	}

	public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime) {
		return listChildren(eid, path, recursion, deep, fileMime, false);
	}

	/**
	 * Integer.MAX_VALUE as depth lets recursion run down the whole subtree.
	 */
	public Node[] listChildren(String eid, String path, boolean recursion) {
		return listChildren(eid, path, recursion, Integer.MAX_VALUE, null);
	}
	
	/**
	 * Resolves path to a PackageNode, picks the isolation user from the session and delegates to
	 * getFromEAS; any exception comes back as Storage_DBSQLException.
	 */
	public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime, boolean filtByRedis) {
		boolean success = false;
		try {
			PackageNode parentNode = null;
			// For the root path parentNode stays null, which getFromEAS treats as the top level
			// with an empty fpath.
			if (path == null || "".equals(path) || "/".equals(path)) {
				new PackageNode(null, null, null, null,null,null);
			} else {
				String parent = null;
				String[] names = path.split("/");
				// Each iteration passes the previous node's full path as parent, so for "a/b" the
				// loop ends with the node named "b" under "a".
				for (int i = 0; i < names.length; i++) {
					parentNode = new PackageNode(parent, names[i], null, null, null,null);
					parent = parentNode.getFullPath();
				}
			}
			EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
			String user = null;
			IsolateLevel isolateLevel = entInfo.getIsolateLevel();
			// 按session的隔离处理
			if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
				user = RequestContext.get().getSessionDAO().getAttribute("cloudUser");
			} else if (isolateLevel.equals(IsolateLevel.USER)) {
				user = RequestContext.get().getSessionDAO().getAttribute("user");
			}
			Node[] result = null;
			result =getFromEAS(eid, parentNode, recursion, deep, isolateLevel, user, fileMime, filtByRedis);
			success = true;
			return result;
		} catch (Exception e) {
			ErrorCode errorCode = ErrorCode.Storage_DBSQLException;
			throw new MBosException(errorCode, null, e);
		}
	}

	/**
	 * Queries the packages directly under parentNode, newest first, then its files, and hangs the
	 * combined list on parentNode through setChildren. With recursion each child package is
	 * queried the same way with deep reduced by one, so deep 1 loads one extra level and deep 0
	 * none.
	 */
	private Node[] getFromEAS(String eid, PackageNode parentNode, boolean recursion, int deep, IsolateLevel isolateLevel, String user, String fileMime, boolean filtByRedis) throws Exception {
		String path = "";
		if (parentNode != null) {
			path = parentNode.getFullPath();
			if (path == null || path.length() == 0 || path.equals("/")) {
				path = "";
			}
		}
		String packagesql = "select fpath,fname,fcaption,fmime,ficonurl,fdecription  from t_package where feid=?  ";
		ArrayList<Object> paramList = new ArrayList<Object>();
		paramList.add(eid);
		// An empty path means the top level, where fpath may be stored as null or "".
		if (!StringUtils.isEmpty(path)) {
			packagesql += " and fpath=?";
			paramList.add(path);
		} else packagesql += " and (fpath is null or fpath='')";
		if (user != null) {
			if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
				packagesql += " and fcreateclouduser=?";
				paramList.add(user);
			} else if (isolateLevel.equals(IsolateLevel.USER)) {
				packagesql += " and fcreateuser=?";
				paramList.add(user);
			}
		}
		packagesql += " order by fcreatetime desc";
		ArrayList<Node> nodeList = new ArrayList<Node>();
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		IRowSet countRowSet = DbUtil.executeQuery(ctx, packagesql, paramList.toArray());
		if (countRowSet.size() > 0) {
			AppStoreStorage ass = AppStoreStorage.getInstance();
			while (countRowSet.next()) {
				String fpath = countRowSet.getString("fpath");
				String fname = countRowSet.getString("fname");
				String fcaption = countRowSet.getString("fcaption");
				String fmime = countRowSet.getString("fmime");
				String ficonurl = countRowSet.getString("ficonurl");
				String fdecription = countRowSet.getString("fdecription");
				// Only top-level packages are checked, and they are skipped when filtByRedis is
				// set and AppStoreStorage reports their name through isRedisAppnumber.
				if (StringUtils.isEmpty(fpath)) {
					if(!StringUtils.isEmpty(fname)) {
						if(filtByRedis && ass.isRedisAppnumber(eid, fname)) {
							continue;
						}
					}
				}
				// isStoreApp is true when AppStoreStorage does not allow exporting this package.
				boolean isStoreApp = !AppStoreStorage.getInstance().allowExport(eid, fname);
				PackageNode node = new PackageNode(fpath, fname, fcaption, fmime,ficonurl,fdecription,isStoreApp);
				nodeList.add(node);
			}
		}

		// The recursive calls fill each child's own children; their return values are not needed,
		// and filtByRedis is false below the first level.
		if (recursion && deep > 0)
			for (Node node : nodeList) {
				getFromEAS(eid,(PackageNode) node, recursion, deep - 1, isolateLevel, user, fileMime, false);
			}
		String filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=? ";
		paramList = new ArrayList<Object>();
		paramList.add(eid);
		// A non-empty fileMime swaps in the query with the extra fmime condition before the path
		// and user conditions are appended, so the parameter order stays eid, mime, path, user.
		if (!StringUtils.isEmpty(fileMime)) {
			filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=?  and fmime=?";
			paramList.add(fileMime);
		}
		if (!StringUtils.isEmpty(path)) {
			filesql += " and fpath=?";
			paramList.add(path);
		} else filesql += " and (fpath is null or fpath='')";
		if (user != null) {
			if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
				filesql += " and fcreateclouduser=?";
				paramList.add(user);
			} else if (isolateLevel.equals(IsolateLevel.USER)) {
				filesql += " and fcreateuser=?";
				paramList.add(user);
			}
		}
		countRowSet = DbUtil.executeQuery(ctx, filesql, paramList.toArray());
		if (countRowSet.size() > 0) {
			AppStoreStorage ass = AppStoreStorage.getInstance();
			while (countRowSet.next()) {
				String fpath = countRowSet.getString("fpath");
				String fname = countRowSet.getString("fname");
				String fcaption = countRowSet.getString("fcaption");
				String fmime = countRowSet.getString("fmime");
				String furl = countRowSet.getString("furl");

				FileNode node = new FileNode(fpath, fname, fcaption, fmime, null);
				node.setUrl(furl);
				nodeList.add(node);
			}
		}
		if (parentNode != null) {
			parentNode.setChildren(nodeList);
		}
		return nodeList.toArray(new Node[nodeList.size()]);
	}

	/**
	 * Returns files of one MIME type whose fpath starts with path, matched with LIKE path + "%",
	 * so "apps" also matches "apps2".
	 */
	@Override
	public Node[] getFilesByMime(String eid, String path, String mime) {
		EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
		String user = null;
		IsolateLevel isolateLevel = entInfo.getIsolateLevel();
		// 按session的隔离处理
		if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
			user = RequestContext.get().getSessionDAO().getAttribute("cloudUser");
		} else if (isolateLevel.equals(IsolateLevel.USER)) {
			user = RequestContext.get().getSessionDAO().getAttribute("user");
		}
		ArrayList<Node> nodeList = new ArrayList<Node>();
		String filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=? and fmime=? and fpath like ?";
		if (user != null) {
			if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
				filesql += " and fcreateclouduser=?";
			} else if (isolateLevel.equals(IsolateLevel.USER)) {
				filesql += " and fcreateuser=?";
			}
		}
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		Object[] params = new Object[] { eid, mime, path + "%" };
		// user is only set for CLOUDUSER or USER, so this extra parameter is added exactly when
		// the SQL above gained its creator condition.
		if (user != null && !isolateLevel.equals(IsolateLevel.NONE)) {
			params = new Object[] { eid, mime, path + "%", user };
		}
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, filesql, params);
			while (rs.next()) {
				String fpath = rs.getString("fpath");
				String fname = rs.getString("fname");
				String fcaption = rs.getString("fcaption");
				String fmime = rs.getString("fmime");
				String furl = rs.getString("furl");

				FileNode node = new FileNode(fpath, fname, fcaption, fmime, null);
				node.setUrl(furl);
				nodeList.add(node);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return nodeList.toArray(new Node[nodeList.size()]);
	}

	/**
	 * Reads caption and MIME from t_file; when no row is found or the query fails, the node is
	 * returned with null meta instead of an error.
	 */
	public FileNode getFile(String eid, String path, String name) {
		FileNode node = new FileNode(path, name, null, null, null);

		String sql = "select fcaption,fmime from t_file where feid=? and ffullname=?";
		CMeta meta = null;
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		String fullName = node.getFullPath();
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			if (rs.next()) {
				String caption = rs.getString(1);
				String mime = rs.getString(2);
				meta = new CMeta(node.getNodeMeta().getName(), caption, mime);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return new FileNode(path, meta, null);
	}

	/**
	 * getFile is called with true, so a missing file raises Storage_FileNotExist and a read
	 * failure raises Storage_IOException.
	 */
	public String getFileContent(String eid, String path, String name) {
		try {
			FileNode fileNode = new FileNode(path, name, null, null, null);
			File file = null;
			file = getFile(eid, fileNode, true);
			return FileUtils.getFileContent(file.getAbsolutePath());
		} catch (IOException e) {
			ErrorCode errorCode = ErrorCode.Storage_IOException;
			throw new MBosException(errorCode, null, e);
		}

	}

	/**
	 * Resolves a file the same way as getFile, but returns an open stream and gives null instead
	 * of throwing when nothing is found or a read fails.
	 */
	public InputStream getFileInputStream(String eid, String path, String name) {
		FileNode fileNode = new FileNode(path, name, null, null, null);
		// The binary keyword makes MySQL compare ffullname byte for byte, so the match is
		// case-sensitive.
		String sql = "select fstoreabspath,fstorepath,fstoretype from t_file where feid=? and binary ffullname=?";
		String fullName = fileNode.getFullPath();

		// 默认的路径,文件路径应该是保存在这个地方
		String defaultPath = FactoryFactory.getConfig().getStoreDir() + eid + "/" + fullName;
		File file = new File(defaultPath);
		// The default path is only used when its canonical form stays inside this enterprise's
		// store directory.
		if (file.exists() && isInStore(eid, file)) {
			try {
				return FileUtils.getFileInputStream(file.getAbsolutePath());
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}

		// eid与当前请求的eid不一致时记录日志(白名单中的eid除外)
		String currentEid = RequestContext.get().getEid();
		// A requested eid that differs from the request's eid is logged with the stack trace and
		// remote address unless it is one of the listed ids; the lookup still goes on.
		if (!eid.equals(currentEid)) {
			if (eid.equals("4000148") || eid.equals("3552968") || eid.equals("10576")) {
			} else {
				LoggerFactory.getLogger("8964").error(new Throwable().getStackTrace());
				LoggerFactory.getLogger("8964").error("eid 不对eid:" + eid + " currentEid:" + currentEid + " |" + RequestContext.get().getRemoteAddr());
			}
		}

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			String abspath = null;
			if (rs.next()) {
				abspath = rs.getString(1);

				if (abspath != null) {
					file = new File(abspath);
					// A stored absolute path that differs from the default layout is logged, but
					// it is still used if the file exists.
					if (!defaultPath.equals(abspath)) {
						LoggerFactory.getLogger("32").error("--- not match:" + abspath + " path: " + defaultPath);
					}
					if (file.exists()) {
						return FileUtils.getFileInputStream(file.getAbsolutePath());
					}
				}

				// 取不到绝对路径，按相对路径取
				String storetype = rs.getString(3);
				String storePath = rs.getString(2);
				File localFile = new File(new FileStore(eid).getAbsPath(storePath));
				return FileUtils.getFileInputStream(localFile.getAbsolutePath());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * The name in the returned meta comes from the fname column; without a row the node gets null
	 * meta.
	 */
	public PackageNode getPackage(String eid, String path, String name) {
		PackageNode packageNode = new PackageNode(path, name, null, null, null, null);
		String sql = "select fcaption,fmime,fname from t_package where feid=? and ffullname=?";

		CMeta meta = null;
		String fullName = packageNode.getFullPath();

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			if (rs.next()) {
				String caption = rs.getString(1);
				String mime = rs.getString(2);
				String names = rs.getString(3);
				meta = new CMeta(names, caption, mime);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return new PackageNode(path, meta);
	}

	/**
	 * Leading slashes are stripped so the URL never has a doubled separator, e.g. eid "e1" and
	 * "//a/b.png" give "/mbos/store/e1/a/b.png".
	 */
	public String getUrl(String eid, String fullName) {

		while (fullName.startsWith("/")) {
			fullName = fullName.substring(1);
		}
		String filePath = "/mbos/store/" + eid + "/" + fullName;
		return filePath;
	}

	/**
	 * Uses the same full-name rule as insertFile; a database error is logged and reported as
	 * false.
	 */
	public boolean existsFile(String eid, String path, String name) {
		String sql = "select 1 from t_file where feid=? and ffullname=?";
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		String fullName = (path == null || path.length() == 0 || path.equals("/")) ? name : path + "/" + name;
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			return rs.next();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * A database error is logged and reported as false, so addPackage would then go on to insert.
	 */
	public boolean existsPackage(String eid, String path, String name) {
		String sql = "select 1 from t_package where feid=? and ffullname=?";
		String fullName;
		if (path == null || path.length() == 0 || path.equals("/")) {
			path = "";
			fullName = name;
		} else
			fullName = path + "/" + name;

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
			return rs.next();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Only the caption column changes; any failure, including a missing session, is rethrown as
	 * Storage_DBSQLException.
	 */
	public void updateFileCaption(String eid, String path, String name, String caption) {
		try {
			FileNode fileNode = new FileNode(path, name, caption, null, null);

			String sql = "update t_file set fcaption=? where feid=? and ffullname=?";

			String fullName = fileNode.getFullPath();

			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = (Context) sessionInfo.getContext();
			Object[] params = new Object[] { fileNode.getNodeMeta().getCaption(), eid, fullName };

			DbUtil.execute(ctx, sql, params);
		} catch (Exception e) {
			ErrorCode errorCode = ErrorCode.Storage_DBSQLException;
			throw new MBosException(errorCode, null, e);
		}

	}

	public String getResourceContextPath(String path) {
		return RequestContext.get().getServletContextPath() + path;
	}

	public String getResourceRealPath(String path) {
		return RequestContext.get().getRealPath(path);
	}

	public String getRealPath(String eid, String path) {
		return FactoryFactory.getConfig().getStoreDir() + eid + "/" + path;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so the eid directory must
	 * sit under the store root and the file strictly under the eid directory. Example: store
	 * "/data/store/", eid "e1" and file "/data/store/e1/../e2/x" give "/data/store/e2/x", which
	 * fails the check. An IOException counts as outside.
	 */
	private static boolean isInStore(String eid, File file) {
		try {
			String storeDir = FactoryFactory.getConfig().getStoreDir();
			String base = new File(storeDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			String eidDir = new File(storeDir + eid).getCanonicalPath();
			if (!eidDir.startsWith(base)) {
				return false;
			}
			return file.getCanonicalPath().startsWith(eidDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tries the default path under the store directory, then the row's absolute path, then the
	 * row's relative path. Without a row it logs the lookup and either throws Storage_FileNotExist
	 * or returns null, depending on exceptionWhenNull.
	 */
	private File getFile(String eid, FileNode fileNode, boolean exceptionWhenNull) {
		String sql = "select fstoreabspath,fstorepath,fstoretype from t_file where feid=? and  ffullname=?";
		String fullName = fileNode.getFullPath();

		// 默认的路径,文件路径应该是保存在这个地方
		String defaultPath = FactoryFactory.getConfig().getStoreDir() + eid + "/" + fullName;
		File file = new File(defaultPath);
		if (file.exists() && isInStore(eid, file)) {
			return file;
		}

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = (Context) sessionInfo.getContext();
		Object[] params = new Object[] { eid, fullName };
		try {
			IRowSet countRowSet = DbUtil.executeQuery(ctx, sql, params);
			if (countRowSet.size() > 0) {
				String abspath = null;
				if (countRowSet.next()) {
					abspath = countRowSet.getString(1);
					if (abspath != null) {
						file = new File(abspath);
						if (!defaultPath.equals(abspath)) {
							LoggerFactory.getLogger("32").error("--- not match:" + abspath + " path: " + defaultPath);
						}
						if (file.exists()) {
							return file;
						}
					}

					// 取不到绝对路径，按相对路径取
					String storetype = countRowSet.getString(3);
					String path = countRowSet.getString(2);
					// This fallback is returned without checking that the file exists, so callers
					// reading it can still get an IOException.
					File localFile = new File(new FileStore(eid).getAbsPath(path));
					return localFile;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		// eid与当前请求的eid不一致时记录日志(白名单中的eid除外)
		String currentEid = RequestContext.get().getEid();
		if (!eid.equals(currentEid)) {
			if (eid.equals("4000148") || eid.equals("3552968") || eid.equals("10576")) {
			} else {
				LoggerFactory.getLogger("8964").error(new Throwable().getStackTrace());
				LoggerFactory.getLogger("8964").error("eid 不对eid:" + eid + " currentEid:" + currentEid + " |" + RequestContext.get().getRemoteAddr());
			}
		}

		LoggerFactory.getLogger("8964").error(
				currentEid + "|" + eid + RequestContext.get().getRemoteAddr() + "|" + fileNode.getFullPath() + "|" + new Throwable().getStackTrace());

		if (exceptionWhenNull) {
			throw new MBosException(ErrorCode.Storage_FileNotExist);
		}
		return null;

	}

	/**
	 * Loads every code and value pair from t_language into a map; a later duplicate code
	 * overwrites an earlier one, and after a query error the map holds whatever was read before
	 * it.
	 */
	@Override
	public Map getLanguage(String eid, HttpServletRequest httpRequest) {
		String sql = "select code,value from t_language";
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		// Outside a bound session the session is looked up from the HTTP request instead.
		if( sessionInfo == null ) {
			sessionInfo = SessionManager.getSessionInfo(httpRequest);
		}
		Context ctx = (Context) sessionInfo.getContext();

		Map l = new HashMap();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql);
			if(rs.size() > 0){
				while(rs.next()){
					String code = rs.getString(1);
					String value = rs.getString(2);
					l.put(code, value);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} 
		return l;
	}

	/**
	 * With exceptionWhenNull false a missing file or a read failure gives null; with true they
	 * raise Storage_FileNotExist or Storage_IOException.
	 */
	public String getFileContent(String eid, String path, String name, boolean exceptionWhenNull) {
		try {
			FileNode fileNode = new FileNode(path, name, null, null, null);
			File file = null;
			file = getFile(eid, fileNode, exceptionWhenNull);
			if (file == null) {
				return null;
			}
			return FileUtils.getFileContent(file.getAbsolutePath());
		} catch (IOException e) {
			if (exceptionWhenNull) {
				ErrorCode errorCode = ErrorCode.Storage_IOException;
				throw new MBosException(errorCode, null, e);
			}
			return null;
		}
	}

}
