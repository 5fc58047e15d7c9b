/*
 * Stores content-management files and packages (folders) per enterprise id. Metadata lives in rows
 * of t_file, t_package and t_app_permission, and the bytes live on disk under the configured store
 * directory. Write paths build a FileNode or PackageNode to derive the full name, change the rows
 * through the current session's Context, then write or remove the bytes. They do this locally
 * through FileStore/FileUtils, or, when the static server list is non-null, on each listed remote
 * node through an ICMStorage RPC proxy. Reads resolve a file by trying the default store path
 * first and then the paths recorded in t_file. Listing walks t_package and t_file level by level,
 * filtered by the enterprise's isolation level and per-user app permissions.
 */
package com.dornemex.mbos.cms.db;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.rpc.io.loadbalance.IRPCServer;
import com.dornemex.bos.rpc.io.loadbalance.RPCServerView;
import com.dornemex.bos.rpc.io.server.IServer;
import com.dornemex.bos.rpc.io.server.ServerManager;
import com.dornemex.bos.rpcwrapper.RPCEngineFactory;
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
import com.dornemex.mbos.common.util.ICMStorage;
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
import com.dornemex.mbos.utils.Base64;
import com.dornemex.mbos.utils.FileUtils;
import com.dornemex.mbos.utils.LoggerFactory;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class EASCMStorageUtil implements CMStorage
{
  private static Logger logger = Logger.getLogger(EASCMStorageUtil.class);

  /**
   * Remote node URLs that receive writes and deletes instead of the local disk; while it is null
   * every storage operation works on local files. getRemoteServerList builds this kind of list,
   * leaving out local servers and servers whose connection failed.
   */
  private static List<String> list = null;

  protected static EASCMStorageUtil instance = null;

  /**
   * Creates the shared instance on the first call and returns that same object on every later
   * call.
   */
  public static EASCMStorageUtil getInstance()
  {
    if (instance == null)
    {
      instance = new EASCMStorageUtil();
    }
    return instance;
  }

  /**
   * Appends one audit row describing a storage change: enterprise id, session user, service id,
   * client IP, path, name, caption, mime and an operation code. Callers pass "0" for creation, "1"
   * for an update and "2" for a deletion. The caller's operation never fails because of auditing.
   */
  private void modifyinfo(String eid, String path, String name, String caption, String mime, String type)
  {
    String sql = "insert into t_mbos_modify_info(feid,fuid,ftime,fservice,fip,fpath,fname,fcaption,fmime,optype) values (?,?,now(),?,?,?,?,?,?,?)";
    String serviceid = "0";
    // A failed service id lookup is ignored and the default "0" is kept.
    try
    {
      serviceid = AppStoreStorage.getInstance().getServiceId(path, name,eid);
    }
    catch (Exception e)
    {
      
    }
    try
    {
      // A lookup that returns null is also stored as "0", so the column always gets a value.
      if (serviceid == null)
      {
        serviceid = "0";
      }
      String ip = RequestContext.get().getRemoteAddr();
      // The remote address can hold a comma-separated chain; only its first entry is stored, so
      // "a, b" becomes "a".
      ip = ip.split(",")[0];
      Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user" });
      String user = (String)sessionInfo.get("user");
      SessionInfo currentInfo = SessionManager.currentSessionInfo();
      Context ctx = currentInfo.getContext();
      Object[] params = { eid, user, serviceid, ip, path, name, caption, mime, type };
      // Every failure in this block, including a missing session, is swallowed, so the audit row
      // is simply absent.
      DbUtil.execute(ctx, sql, params);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Creates a new file from a stream. The order is: audit, refuse duplicates, allocate the storage
   * location, insert the t_file row, then write the bytes locally or to each remote node.
   */
  public void uploadFile(String eid, String path, String name, String caption, String mime, InputStream in)
  {
    FileNode fileNode = new FileNode(path, name, caption, mime, null);
    String path1 = fileNode.getPath();
    CMeta meta = (CMeta)fileNode.getNodeMeta();

    FileStore fileStore = new FileStore(eid);
    File file = null;
    String _url = null;
    try
    {
      // The audit row is written before the duplicate check, so a refused upload is still recorded
      // with code "0".
      modifyinfo(eid, path, name, caption, mime, "0");
      // With exceptionWhenNull false, getFile returns null when neither disk nor t_file knows the
      // file. A non-null result therefore means the file already exists and the upload is rejected
      // with Storage_FileExist.
      _url = getFile(eid, fileNode, false);
      if (_url != null)
      {
        file = new File(_url);
      }
      if (file != null)
        throw new MBosException(ErrorCode.Storage_FileExist);
      // The FileInfo returned here supplies the relative and absolute paths and url stored in
      // t_file, and absolutePath is also where the bytes go.
      FileInfo fileInfo = fileStore.createFile(path1, meta);

      insertFile(eid, path1, meta, fileInfo, fileStore.getType());

      // For remote nodes the whole stream is read into memory, Base64-encoded and then URL-encoded
      // so it can be sent as a string. Every node receives the same content for the same absolute
      // path.
      if (list != null) {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        // read returns the count of bytes filled, up to 1024, and -1 at end of stream; only the
        // filled part of the buffer is copied.
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
        buffer = out.toByteArray();

        String content = URLEncoder.encode(Base64.encodeBytes(buffer));
        logger.error("uploadFile-content2::::" + content);
        for (int i = 0; i < list.size(); i++) {
          String url = (String)list.get(i);
          ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);
          cm.uploadFile(fileInfo.absolutePath, content);
        }
      } else {
        FileUtils.writeFile(fileInfo.absolutePath, in);
      }
    }
    catch (MBosException e) {
      // MBosException is rethrown, so Storage_FileExist and the Storage_DBSQLException raised by
      // insertFile reach the caller. Any other exception, such as a read error on the stream, is
      // only logged and the caller receives no signal.
      throw e;
    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Same as the seven-argument form with cachePage set to false.
   */
  public void addFile(String eid, String path, String name, String caption, String mime, String content)
  {
    addFile(eid, path, name, caption, mime, content, false);
  }

  /**
   * Creates a new file from a string, written as UTF-8 on the local path. Unlike uploadFile, the
   * duplicate test and createFile run outside the try, so their exceptions reach the caller
   * unchanged.
   */
  public void addFile(String eid, String path, String name, String caption, String mime, String content, boolean cachePage)
  {
    FileNode fileNode = new FileNode(path, name, caption, mime, content);
    String path1 = fileNode.getPath();
    CMeta meta = (CMeta)fileNode.getNodeMeta();

    FileStore fileStore = new FileStore(eid);
    File file = null;
    String _url = null;
    modifyinfo(eid, path, name, caption, mime, "0");
    _url = getFile(eid, fileNode, false);
    if (_url != null) {
      file = new File(_url);
    }
    // The duplicate test looks at the physical file at FileStore's computed path. A leftover
    // t_file row without a file on disk therefore does not block re-adding, and the _url lookup
    // above does not decide the outcome.
    File file2 = new File(fileStore.getAbsPath(path, name));
    if (file2.exists())
      throw new MBosException(ErrorCode.Storage_FileExist);
    FileInfo fileInfo = fileStore.createFile(path1, meta);
    logger.error("addFile-content2::::" + content);

    try
    {
      insertFile(eid, path1, meta, fileInfo, fileStore.getType());

      // Each remote node receives the absolute target path and the raw string content.
      if (list != null)
      {
        for (int i = 0; i < list.size(); i++) {
          String url = (String)list.get(i);
          ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);
          cm.addFile(fileInfo.absolutePath, content);
        }
      }
      else FileUtils.writeFile(fileInfo.absolutePath, content, "UTF-8");
    }
    catch (MBosException e) {
      throw e;
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Replaces the content of an existing file, then runs the page hook for page names. Only the
   * content is written; the caption argument goes into the audit row and is not stored in t_file
   * here.
   */
  public void updateFile(String eid, String path, String name, String caption, String content)
  {
    FileNode fileNode = new FileNode(path, name, caption, null, content);

    File file = null;
    String _url = null;
    try
    {
      modifyinfo(eid, path, name, caption, null, "1");
      // With exceptionWhenNull true, a missing file raises Storage_FileNotExist. The first catch
      // logs it and rethrows it unchanged.
      _url = getFile(eid, fileNode, true);
      logger.error("updateFile-content2::::" + content);
      if (_url != null) {
        file = new File(_url);
        // Remote nodes receive the new content through addFile at the resolved absolute path;
        // locally the existing file is overwritten as UTF-8.
        if (list != null)
        {
          for (int i = 0; i < list.size(); i++) {
            String url = (String)list.get(i);
            ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);
            cm.addFile(file.getAbsolutePath(), content);
          }
        }
        else FileUtils.writeFile(file.getAbsolutePath(), content, "UTF-8");
      }
    }
    catch (MBosException e) {
      logger.error(e.getMessage(), e);
      throw e;
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
      // Any non-MBos failure, such as a write error, is wrapped as Storage_IOException with the
      // original cause attached.
      throw new MBosException(ErrorCode.Storage_IOException, null, e);
    }

    // Runs only after a successful write, because every failure above leaves the method by
    // throwing.
    try
    {
      if (MIMECheck.isPage(name))
        ObjectFactory.getPage(eid, path, name);
    }
    catch (MBosException e) {
      logger.error(e.getMessage(), e);
      throw e;
    }
  }

  /**
   * Removes a file in this order: resolve its disk location, delete its t_file row and the current
   * user's permission row, audit, delete the bytes, and drop any page entries. Resolution
   * failures, including Storage_FileNotExist, are logged and not thrown, so the rows are still
   * removed when the file is already gone from disk.
   */
  public void deleteFile(String eid, String path, String name)
  {
    FileNode fileNode = new FileNode(path, name, null, null, null);
    File file = null;
    String _url = null;
    try {
      _url = getFile(eid, fileNode, true);
      if (_url != null) {
        file = new File(_url);
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    String sql = "delete from t_file where feid=? and ffullname=?";
    String delsql = "delete from t_app_permission where feid=? and fnumber=? and fname=? and fpath=?";
    String fullName = fileNode.getFullPath();
    try {
      SessionInfo currentInfo = SessionManager.currentSessionInfo();
      Context ctx = currentInfo.getContext();
      Object[] params = { eid, fullName };
      DbUtil.execute(ctx, sql, params);

      Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user" });
      String user = (String)sessionInfo.get("user");

      // Only the permission row of the current session user is removed, matched on the file's name
      // and parent path.
      Object[] permParams = { eid, user, fileNode.getNodeMeta().getName(), fileNode.getPath() };
      DbUtil.execute(ctx, delsql, permParams);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }

    modifyinfo(eid, path, name, null, null, "2");
    // Remote nodes are given the resolved path, which is null when resolution failed above.
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        String url = (String)list.get(i);
        ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);
        cm.deleteFile(_url);
      }
    }
    else if (file != null && file.exists()) {
      file.delete();
    }
    try
    {
      // For names MIMECheck treats as pages, the page is also removed from ObjectFactory and
      // PageCombo. An MBosException from these is logged and rethrown.
      if (MIMECheck.isPage(name)) {
        ObjectFactory.removePage(eid, path, name);
        PageCombo.remove(eid, path, name);
      }
    }
    catch (MBosException e) {
      logger.error(e.getMessage(), e);
      throw e;
    }
  }

  /**
   * Creates a package. Duplicates are rejected with Storage_PackageExist before anything is
   * written. Next come the audit row and the directory, created remotely or locally. The t_package
   * row is inserted last, and failures there are only logged.
   */
  public void addPackage(String eid, String path, String name, String caption, String mime, String iconurl, String decription)
  {
    PackageNode packageNode = new PackageNode(path, name, caption, mime, iconurl, decription);
    if (existsPackage(eid, packageNode.getPath(), packageNode.getNodeMeta().getName()))
      throw new MBosException(ErrorCode.Storage_PackageExist);
    CMeta meta = (CMeta)packageNode.getNodeMeta();
    String path1 = packageNode.getPath();
    modifyinfo(eid, path, name, caption, mime, "0");

    if (list != null)
    {
      for (int i = 0; i < list.size(); i++) {
        String url = (String)list.get(i);
        ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);
        cm.addPackage(eid, path, name, caption, mime);
      }
    }
    else new FileStore(eid).createPackage(packageNode.getPath(), meta);

    try
    {
      insertPackage(eid, path1, meta);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Updates caption, icon url and description of the t_package row matching the enterprise id and
   * full name. When no row matches, nothing changes and nothing is reported, and SQL errors are
   * only logged.
   */
  public void updatePackage(String eid, String path, String name, String caption, String iconurl, String decription)
  {
    PackageNode packageNode = new PackageNode(path, name, caption, null, iconurl, decription);

    String sql = "update t_package set fcaption=? ,ficonurl=?,fdecription=? where feid=? and ffullname=?";
    String fullName = packageNode.getFullPath();
    Object[] params = { packageNode.getNodeMeta().getCaption(), packageNode.getNodeMeta().getIconurl(), packageNode.getNodeMeta().getDecription(), eid, fullName };
    try
    {
      SessionInfo sessionInfo = SessionManager.currentSessionInfo();
      Context ctx = sessionInfo.getContext();

      DbUtil.execute(ctx, sql, params);
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Deletes a package together with everything stored beneath it. A missing package raises
   * Storage_PackageNotExist, with the path and name in the message.
   */
  public void deletePackage(String eid, String path, String name)
  {
    PackageNode packageNode = new PackageNode(path, name, null, null, null, null);

    if (!existsPackage(eid, packageNode.getPath(), packageNode.getNodeMeta().getName())) {
      ErrorCode errorCode = ErrorCode.Storage_PackageNotExist;
      throw new MBosException(errorCode, "path:" + packageNode.getPath() + ",name:" + packageNode.getNodeMeta().getName());
    }
    String fullName = packageNode.getFullPath();
    // A full name that still contains a space after trimming makes the method return without
    // deleting anything. For example, "a b" gives index 1 and returns, while " ab" trims to "ab"
    // and carries on.
    if (fullName.trim().indexOf(" ") > 0) {
      return;
    }
    // A target that resolves outside the store directory also ends the method silently, before any
    // row is touched.
    if (!isInStoreDir(FactoryFactory.getConfig().getStoreDir() + eid + "/" + fullName)) {
      return;
    }

    // Matches the package itself and its whole subtree. For "apps/demo" the pattern "apps/demo/%"
    // covers "apps/demo/a.html" and "apps/demo/x/b.html". Store locations are read before the rows
    // are deleted, because afterwards the paths are lost.
    String sql = "select fstoretype,fstorepath,fstoreabspath from t_file where feid = ? and ( ffullname=? or ffullname like ?)";

    ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, fullName, fullName + "/%" };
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

    // Package rows are removed for the whole subtree. Permission rows are removed only for the
    // current user, matched by path within that subtree.
    sql = "delete from t_package where feid = ? and ( ffullname=? or ffullname like ?)";
    String delsql = "delete from t_app_permission where feid=? and fnumber=? and (fpath=? or fpath like ?)";
    params = new Object[] { eid, fullName, fullName + "/%" };
    Map<String, String> sessionInfo1 = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user" });
    String user = (String)sessionInfo1.get("user");

    Object[] permParams = { eid, user, fullName, fullName + "/%" };
    try
    {
      DbUtil.execute(ctx, sql, params);

      DbUtil.execute(ctx, delsql, permParams);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

    modifyinfo(eid, path, name, null, null, "2");
    // Locally, each file is removed through a FileStore built from that file's recorded store
    // type, and then the package directory is removed as a cascade.
    if (list == null)
    {
      for (FileInfo fileInfo : fileInfos) {
        new FileStore(fileInfo.storeType).deleteFileCascade(fileInfo);
      }

      new FileStore(eid).deletePackageCascade(fullName);
    }
    else
    {
      // Each remote node is asked to delete every recorded file by absolute path, and then the
      // package directory itself.
      for (int i = 0; i < list.size(); i++) {
        String url = (String)list.get(i);
        ICMStorage cm = (ICMStorage)RPCEngineFactory.getEngine(url).createObject("com.dornemex.mbos.common.util.CMStorage", ICMStorage.class);

        for (FileInfo fileInfo : fileInfos) {
          logger.error("deleteab::" + fileInfo.absolutePath);
          cm.deleteFile(fileInfo.absolutePath);
        }
        String storeDir = FactoryFactory.getConfig().getStoreDir();
        String fileRoot = "";
        // Normalizes the trailing slash. With eid "7" and fullName "apps/demo", store dir
        // "/data/store" or "/data/store/" both give "/data/store/7/apps/demo". A null store dir
        // leaves just the full name.
        if (storeDir != null) {
          if (storeDir.endsWith("/")) {
            fileRoot = storeDir + eid + "/";
          } else {
            fileRoot = storeDir + "/" + eid + "/";
          }
        }
        String fullPath = fileRoot + fullName;

        logger.error("deletePackage fullName::" + fullPath);
        cm.deleteFile(fullPath);
      }
    }
  }

  /**
   * Lists only the direct children of path, with no mime filter and no Redis filtering.
   */
  public Node[] listChildren(String eid, String path)
  {
    return listChildren(eid, path, false);
  }

  /**
   * Same listing without Redis filtering of top-level packages.
   */
  public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime)
  {
    return listChildren(eid, path, recursion, deep, fileMime, false);
  }

  /**
   * 2147483647 is Integer.MAX_VALUE, so a recursive listing has no practical depth limit and no
   * mime filter.
   */
  public Node[] listChildren(String eid, String path, boolean recursion)
  {
    return listChildren(eid, path, recursion, 2147483647, null);
  }

  /**
   * Turns the slash path into a PackageNode for the parent folder, resolves which user the
   * enterprise's isolation level filters by, and delegates to getFromEAS.
   */
  public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime, boolean filtByRedis)
  {
    boolean success = false;
    try
    {
      PackageNode parentNode = null;
      // For "a/b/c" the loop builds nodes ("a"), ("a","b") and ("a/b","c"), feeding each full path
      // in as the next parent. The last node stands for the whole path, and the children are
      // attached to it. Null, "" or "/" leave parentNode null, which lists the root.
      if ((path != null) && (!"".equals(path)) && (!"/".equals(path))) {
        String parent = null;
        String[] names = path.split("/");
        for (int i = 0; i < names.length; i++) {
          parentNode = new PackageNode(parent, names[i], null, null, null, null);
          parent = parentNode.getFullPath();
        }
      } else {
        new PackageNode(null, null, null, null, null, null);
      }

      EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
      String user = null;
      IsolateLevel isolateLevel = entInfo.getIsolateLevel();
      // CLOUDUSER filters by the session attribute "cloudUser" and USER filters by "user". Any
      // other level leaves user null, so no per-user clause is added.
      if (isolateLevel.equals(IsolateLevel.CLOUDUSER))
        user = (String)RequestContext.get().getSessionDAO().getAttribute("cloudUser");
      else if (isolateLevel.equals(IsolateLevel.USER)) {
        user = (String)RequestContext.get().getSessionDAO().getAttribute("user");
      }

      Node[] result = getFromEAS(eid, parentNode, recursion, deep, isolateLevel, user, fileMime, filtByRedis);

      success = true;
      return result;
    }
    catch (Exception e) {
      ErrorCode errorCode = ErrorCode.Storage_DBSQLException;
      throw new MBosException(errorCode, null, e);
    }
  }

  /**
   * Returns the files of one mime type whose parent path starts with path, applying the same
   * per-user isolation as listing but no app-permission filtering.
   */
  public Node[] getFilesByMime(String eid, String path, String mime)
  {
    EntInfo entInfo = EntInfoLoader.getInstance().getEntInfo(eid);
    String user = null;
    IsolateLevel isolateLevel = entInfo.getIsolateLevel();
    if (isolateLevel.equals(IsolateLevel.CLOUDUSER))
      user = (String)RequestContext.get().getSessionDAO().getAttribute("cloudUser");
    else if (isolateLevel.equals(IsolateLevel.USER)) {
      user = (String)RequestContext.get().getSessionDAO().getAttribute("user");
    }

    ArrayList<Node> nodeList = new ArrayList<Node>();

    // The parent path is matched as a plain prefix, so "apps" matches "apps" and "apps/x" and also
    // "apps2".
    String filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=? and fmime=? and fpath like ?";
    if (user != null) {
      if (isolateLevel.equals(IsolateLevel.CLOUDUSER))
        filesql = filesql + " and fcreateclouduser=?";
      else if (isolateLevel.equals(IsolateLevel.USER)) {
        filesql = filesql + " and fcreateuser=?";
      }
    }
    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, mime, path + "%" };
    // The user parameter is added only when a user clause was appended. user is non-null only for
    // CLOUDUSER or USER, so the placeholders and parameters stay in step.
    if ((user != null) && (!isolateLevel.equals(IsolateLevel.NONE)))
      params = new Object[] { eid, mime, path + "%", user };
    try
    {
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
      // Query errors are logged, and the nodes collected so far are returned, possibly none.
      logger.error(e.getMessage(), e);
    }

    return (Node[])nodeList.toArray(new Node[nodeList.size()]);
  }

  /**
   * Returns a FileNode whose name comes from the request and whose caption and mime come from
   * t_file. The meta is null when no row matches or the query fails.
   */
  public FileNode getFile(String eid, String path, String name)
  {
    FileNode node = new FileNode(path, name, null, null, null);
    String sql = "select fcaption,fmime from t_file where feid=? and ffullname=?";

    CMeta meta = null;
    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    String fullName = node.getFullPath();
    Object[] params = { eid, fullName };
    try
    {
      IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
      if (rs.next())
      {
        String caption = rs.getString(1);
        String mime = rs.getString(2);
        meta = new CMeta(node.getNodeMeta().getName(), caption, mime);
      }
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
    return new FileNode(path, meta, null);
  }

  /**
   * getFile is called with exceptionWhenNull true, so a missing file raises Storage_FileNotExist
   * and file is always set when it is read. Read errors become Storage_IOException.
   */
  public String getFileContent(String eid, String path, String name)
  {
    try
    {
      FileNode fileNode = new FileNode(path, name, null, null, null);
      File file = null;
      String url = getFile(eid, fileNode, true);
      if (url != null) {
        file = new File(url);
      }
      return FileUtils.getFileContent(file.getAbsolutePath());
    } catch (IOException e) {
      ErrorCode errorCode = ErrorCode.Storage_IOException;
      throw new MBosException(errorCode, null, e);
    }
  }

  /**
   * Opens a file for reading and returns null instead of throwing when it cannot be found. Unlike
   * getFile, it does not rewrite the path for other enterprises.
   */
  public InputStream getFileInputStream(String eid, String path, String name)
  {
    FileNode fileNode = new FileNode(path, name, null, null, null);
    // BINARY makes the full-name comparison byte-wise, so the match is case-sensitive.
    String sql = "select fstoreabspath,fstorepath,fstoretype from t_file where feid=? and binary ffullname=?";

    String fullName = fileNode.getFullPath();
    // For example, store dir "/data/store/", eid "7" and full name "apps/a.png" give
    // "/data/store/7/apps/a.png". A path that escapes the store directory returns null before any
    // lookup.
    String defaultPath = FactoryFactory.getConfig().getStoreDir() + eid + "/" + fullName;
    if (!isInStoreDir(defaultPath)) {
      return null;
    }
    File file = new File(defaultPath);
    if (file.exists()) {
      try {
        return FileUtils.getFileInputStream(file.getAbsolutePath());
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
      }
    }
    String currentEid = RequestContext.get().getEid();
    // A request for an enterprise id other than the request's own, apart from three listed ids, is
    // logged with a stack trace through a separate named logger; the lookup still proceeds.
    if ((
      (!eid.equals(currentEid)) && (!eid.equals("4000148")) && (!eid.equals("3552968")) && (!eid.equals("10576"))))
    {
      LoggerFactory.getLogger("8964").error(new Throwable().getStackTrace());
      LoggerFactory.getLogger("8964").error("eid 不对eid:" + eid + " currentEid:" + currentEid + " |" + RequestContext.get().getRemoteAddr());
    }

    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, fullName };
    try
    {
      IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
      String abspath = null;
      // No row gives null. The recorded absolute path is used when that file exists, and a
      // difference from the default path is logged.
      if (rs.next()) {
        abspath = rs.getString(1);
        if (abspath != null) {
          file = new File(abspath);
          if (!defaultPath.equals(abspath)) {
            LoggerFactory.getLogger("32").error("--- not match:" + abspath + " path: " + defaultPath);
          }
          if (file.exists()) {
            return FileUtils.getFileInputStream(file.getAbsolutePath());
          }
        }
      } else {
        return null;
      }

      rs.getString(3);
      // Otherwise the stream is opened from the recorded relative path resolved through FileStore;
      // a failure there is logged and gives null.
      String storepath = rs.getString(2);
      File localFile = new File(new FileStore(eid).getAbsPath(storepath));
      return FileUtils.getFileInputStream(localFile.getAbsolutePath());
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }return null;
  }

  /**
   * Builds the result from the t_package row, taking the name from the row. The meta is null when
   * the package is missing or the query fails.
   */
  public PackageNode getPackage(String eid, String path, String name)
  {
    PackageNode packageNode = new PackageNode(path, name, null, null, null, null);
    String sql = "select fcaption,fmime,fname from t_package where feid=? and ffullname=?";

    CMeta meta = null;
    String fullName = packageNode.getFullPath();

    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, fullName };
    try
    {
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
   * Builds the public store URL from strings alone, stripping every leading slash first:
   * "//apps/a.html" with eid "7" becomes "/mbos/store/7/apps/a.html".
   */
  public String getUrl(String eid, String fullName)
  {
    while (fullName.startsWith("/")) {
      fullName = fullName.substring(1);
    }
    String filePath = "/mbos/store/" + eid + "/" + fullName;
    return filePath;
  }

  /**
   * Builds the full name the same way insertFile stores it: null, "" or "/" yield the bare name,
   * and anything else yields path + "/" + name. A query failure is logged and reported as false.
   */
  public boolean existsFile(String eid, String path, String name)
  {
    String sql = "select 1 from t_file where feid=? and ffullname=?";
    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    String fullName = ((path == null) || (path.length() == 0) || (path.equals("/"))) ? name : path + "/" + name;
    Object[] params = { eid, fullName };
    try
    {
      IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
      return rs.next();
    } catch (Exception e) {
    	  logger.error(e.getMessage(), e);
    }
    return false;
  }

  /**
   * Same full-name rule and failure handling as existsFile, applied to t_package.
   */
  public boolean existsPackage(String eid, String path, String name)
  {
    String sql = "select 1 from t_package where feid=? and ffullname=?";
    String fullName;
    if ((path == null) || (path.length() == 0) || (path.equals("/"))) {
      path = "";
      fullName = name;
    } else {
      fullName = path + "/" + name;
    }
    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, fullName };
    try {
      IRowSet rs = DbUtil.executeQuery(ctx, sql, params);
      return rs.next();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }return false;
  }

  /**
   * Updates the caption in t_file and in the matching permission rows of every user, because the
   * second update has no fnumber condition. Any failure becomes Storage_DBSQLException.
   */
  public void updateFileCaption(String eid, String path, String name, String caption)
  {
    try
    {
      FileNode fileNode = new FileNode(path, name, caption, null, null);
      String sql = "update t_file set fcaption=? where feid=? and ffullname=?";
      String updatesql = "update t_app_permission set fcaption=? where feid=?  and fname=? and fpath=?";
      String fullName = fileNode.getFullPath();

      SessionInfo sessionInfo = SessionManager.currentSessionInfo();
      Context ctx = sessionInfo.getContext();

      Object[] params = { fileNode.getNodeMeta().getCaption(), eid, fullName };
      Object[] permParams = { fileNode.getNodeMeta().getCaption(), eid, fileNode.getNodeMeta().getName(), fileNode.getPath() };

      DbUtil.execute(ctx, sql, params);

      DbUtil.execute(ctx, updatesql, permParams);
    }
    catch (Exception e) {
      ErrorCode errorCode = ErrorCode.Storage_DBSQLException;
      throw new MBosException(errorCode, null, e);
    }
  }

  /**
   * Prefixes path with the servlet context path of the current request.
   */
  public String getResourceContextPath(String path)
  {
    return RequestContext.get().getServletContextPath() + path;
  }

  /**
   * Resolves path through the current request's real-path mapping.
   */
  public String getResourceRealPath(String path)
  {
    return RequestContext.get().getRealPath(path);
  }

  /**
   * Joins the store directory, eid and path without inserting a separator after the store
   * directory. A result that resolves outside the store directory, for example with a path like
   * "../x", raises Storage_FileNotExist.
   */
  public String getRealPath(String eid, String path)
  {
    String realPath = FactoryFactory.getConfig().getStoreDir() + eid + "/" + path;
    if (!isInStoreDir(realPath)) {
      throw new MBosException(ErrorCode.Storage_FileNotExist);
    }
    return realPath;
  }

  /**
   * Canonical paths resolve "." and ".." segments before the prefix test. A null store dir becomes
   * "", which resolves to the working directory, and an IOException counts as outside.
   */
  private static boolean isInStoreDir(String path)
  {
    String storeDir = FactoryFactory.getConfig().getStoreDir();
    try {
      String base = new File(storeDir == null ? "" : storeDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The trailing separator stops sibling directories from passing: with base "/data/store",
      // the target "/data/store2/x" fails the "/data/store/" prefix. The store directory itself
      // fails too.
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return target.startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns null when there is no server view. Otherwise it returns the URLs of servers that have
   * a non-empty URL, did not fail to connect and are not local, possibly none.
   */
  private static List<String> getRemoteServerList()
  {
    List<String> ls = new ArrayList<String>();
    RPCServerView sv = RPCServerView.getLast();

    if (sv == null) {
      return null;
    }

    IRPCServer[] ss = sv.getServers();
    for (int i = 0; i < ss.length; i++) {
      IRPCServer s = ss[i];
      String url = s.getUrl();
      if ((s.connectionFailed()) || 
        (StringUtils.isEmpty(url))) continue;
      if (isLocal(url)) continue;
      ls.add(url);
    }

    return ls;
  }

  /**
   * A URL is local when any server registered in this process matches it.
   */
  private static boolean isLocal(String url)
  {
    IServer[] servers = ServerManager.listServers();
    for (int i = 0; i < servers.length; i++) {
      if (servers[i].match(url)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Loads every code/value pair of t_language into a map; the eid argument plays no part in the
   * query. Later rows with the same code overwrite earlier ones, and an error or an empty table
   * gives an empty map.
   */
  public Map getLanguage(String eid, HttpServletRequest httpRequest)
  {
    String sql = "select code,value from t_language";

    SessionInfo sessionInfo = null;
    try
    {
      // When the current-session lookup throws or returns null, the session is taken from the HTTP
      // request instead.
      sessionInfo = SessionManager.currentSessionInfo();
    }
    catch (Exception e)
    {
    }
    if (sessionInfo == null)
      sessionInfo = SessionManager.getSessionInfo(httpRequest);
    Context ctx = sessionInfo.getContext();
    Map languages = new HashMap();
    try {
      IRowSet rs = DbUtil.executeQuery(ctx, sql);
      if (rs.size() > 0) {
        while (rs.next()) {
          String code = rs.getString(1);
          String value = rs.getString(2);
          languages.put(code, value);
        }
        return languages;
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return languages;
  }

  /**
   * Inserts the t_file row for a new file, stamping creator and last updater with the session
   * user. Without a session cloud user, a fixed numeric value is stored as the creating cloud
   * user.
   */
  private void insertFile(String eid, String path, CMeta meta, FileInfo fileInfo, String fileStoreType)
    throws SQLException
  {
    String sql = "insert into t_file(feid,ffullname,fpath,fname,fcaption,fmime,fstoretype,fstorepath,fstoreabspath,furl,fcreatetime,flastupdatetime,fcreateuser,flastupdateuser,fcreateclouduser) values(?,?,?,?,?,?,?,?,?,?,now(),now(),?,?,?)";
    String name = meta.getName();
    String fullName = null;
    if ((path == null) || (path.length() == 0) || (path.equals("/"))) {
      path = "";
      fullName = name;
    } else {
      fullName = path + "/" + name;
    }

    String user = null;
    Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user", "cloudUser" });
    user = (String)sessionInfo.get("user");
    String cloudUser = (String)sessionInfo.get("cloudUser");
    try
    {
      SessionInfo currentInfo = SessionManager.currentSessionInfo();
      Context ctx = currentInfo.getContext();
      Object[] params;
      if (cloudUser != null)
        params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), fileStoreType, fileInfo.relativePath, fileInfo.absolutePath, fileInfo.url, user, user, cloudUser };
      else {
        params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), fileStoreType, fileInfo.relativePath, fileInfo.absolutePath, fileInfo.url, user, user, Integer.valueOf(12) };
      }

      DbUtil.execute(ctx, sql, params);
      // A new page is granted to its creator only when that user already has at least one
      // permission row. checkNodesPermission shows every node to users with no rows, so a first
      // row would switch them to restricted listing.
      if ("PAGE".equals(meta.getMime()))
      {
        String countsql = "select count(*) num from t_app_permission where feid=? and fnumber=?";
        Object[] countParams = { eid, user };
        IRowSet rs = DbUtil.executeQuery(ctx, countsql, countParams);
        int num = 0;
        while (rs.next())
        {
          num = rs.getInt(1);
        }
        if (num > 0)
        {
          String insertsql = "insert into t_app_permission (fnumber,feid,fname,fcaption,fpath,fcreatetime) values (?,?,?,?,?,now())";
          Object[] permParams = { user, eid, name, meta.getCaption(), path };
          DbUtil.execute(ctx, insertsql, permParams);
        }
      }
    }
    catch (Exception e) {
      // Any failure, including in the grant step after the t_file insert, is logged and raised as
      // Storage_DBSQLException.
      logger.error(e.getMessage(), e);
      throw new MBosException(ErrorCode.Storage_DBSQLException, null, e);
    }
  }

  /**
   * Resolves a file's absolute disk path. It tries the default store path first and then the
   * t_file row, and ends with either Storage_FileNotExist or null depending on exceptionWhenNull.
   */
  private String getFile(String eid, FileNode fileNode, boolean exceptionWhenNull)
  {
    String sql = "select fstoreabspath,fstorepath,fstoretype from t_file where feid=? and  ffullname=?";

    String fullName = fileNode.getFullPath();
    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    String defaultPath = FactoryFactory.getConfig().getStoreDir() + eid + "/" + fullName;
    // Outside the cloud build, a file of another enterprise is looked for in the appcenter layout,
    // where the first "/" of the full name gains a "/1/" segment. For example, eid "7" and
    // "app/index.html" give "appcenter/7/app/1/index.html".
    if ((!MBOSVersion.ISCLOUD) && (eid != null) && (!eid.equals(sessionInfo.getEid())))
    {
      String appcenterPath = "appcenter/" + eid + "/" + fullName.replaceFirst("/", "/1/");
      defaultPath = FactoryFactory.getConfig().getStoreDir() + appcenterPath;
    }
    // A path escaping the store directory is treated as not found.
    if (!isInStoreDir(defaultPath)) {
      if (exceptionWhenNull) {
        throw new MBosException(ErrorCode.Storage_FileNotExist);
      }
      return null;
    }
    File file = new File(defaultPath);
    // An existing file at the default path wins without any database lookup.
    if (file.exists()) {
      return defaultPath;
    }

    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, fullName };
    try
    {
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
              return abspath;
            }
          }

          // When the recorded absolute file is absent, the path resolved from the stored relative
          // path is returned without checking that it exists.
          countRowSet.getString(3);
          String path = countRowSet.getString(2);
          new File(new FileStore(eid).getAbsPath(path));
          return new FileStore(eid).getAbsPath(path);
        }
      }
    }
    catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

    String currentEid = RequestContext.get().getEid();
    if ((
      (!eid.equals(currentEid)) && (!eid.equals("4000148")) && (!eid.equals("3552968")) && (!eid.equals("10576"))))
    {
      LoggerFactory.getLogger("8964").error(new Throwable().getStackTrace());
      LoggerFactory.getLogger("8964").error("eid 不对eid:" + eid + " currentEid:" + currentEid + " |" + RequestContext.get().getRemoteAddr());
    }

    LoggerFactory.getLogger("8964").error(currentEid + "|" + eid + RequestContext.get().getRemoteAddr() + "|" + fileNode.getFullPath() + "|" + new Throwable().getStackTrace());

    // Reached when no row exists or the query failed; the calls above have logged the request.
    if (exceptionWhenNull) {
      throw new MBosException(ErrorCode.Storage_FileNotExist);
    }
    return null;
  }

  /**
   * Inserts the t_package row for a new package, using the same creator and cloud-user rules as
   * insertFile. Errors are logged and not rethrown.
   */
  private void insertPackage(String eid, String path, CMeta meta)
    throws Exception
  {
    String sql = "insert into t_package(feid,ffullname,fpath,fname,fcaption,fmime,flevel,fcreatetime,flastupdatetime,fcreateuser,flastupdateuser,fcreateclouduser,ficonurl,fdecription) values(?,?,?,?,?,?,?,now(),now(),?,?,?,?,?)";
    String name = meta.getName();
    String fullName;
    if ((path == null) || (path.length() == 0) || (path.equals("/"))) {
      path = "";
      fullName = name;
    } else {
      fullName = path + "/" + name;
    }

    // The level is the number of path segments: "apps/demo/x" gives 3, and a root package gives 1.
    int level = fullName.split("/").length;

    Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user", "cloudUser" });
    String user = (String)sessionInfo.get("user");
    String cloudUser = (String)sessionInfo.get("cloudUser");
    try {
      SessionInfo currentInfo = SessionManager.currentSessionInfo();
      Context ctx = currentInfo.getContext();
      Object[] params;
      if (cloudUser != null)
        params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), Integer.valueOf(level), user, user, cloudUser, meta.getIconurl(), meta.getDecription() };
      else {
        params = new Object[] { eid, fullName, path, name, meta.getCaption(), meta.getMime(), Integer.valueOf(level), user, user, Integer.valueOf(12), meta.getIconurl(), meta.getDecription() };
      }

      DbUtil.execute(ctx, sql, params);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Lists packages and then files directly under parentNode, attaching them to it as children, and
   * recursing into packages when asked. Packages come newest first. Restricted entries are skipped
   * through checkNodesPermission and, at the top call only, the Redis filter.
   */
  private Node[] getFromEAS(String eid, PackageNode parentNode, boolean recursion, int deep, IsolateLevel isolateLevel, String user, String fileMime, boolean filtByRedis)
    throws Exception
  {
    String path = "";
    if (parentNode != null) {
      path = parentNode.getFullPath();
      if ((path == null) || (path.length() == 0) || (path.equals("/"))) {
        path = "";
      }
    }
    // first selects the matching rule in checkNodesPermission: 1 for packages at the root, 2 (set
    // inside the loop) for packages below it, and 3 for page files.
    int first = 0;
    if ("".equals(path)) {
      first = 1;
    }
    String packagesql = "select fpath,fname,fcaption,fmime,ficonurl,fdecription  from t_package where feid=?  ";
    List<Object> params = new ArrayList<Object>();
    params.add(eid);
    if (!StringUtils.isEmpty(path)) {
      packagesql = packagesql + " and fpath=?";
      params.add(path);
    }
    else {
      packagesql = packagesql + " and (fpath is null or fpath='')";
    }
    if (user != null) {
      if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
        packagesql = packagesql + " and fcreateclouduser=?";
        params.add(user);
      } else if (isolateLevel.equals(IsolateLevel.USER)) {
        packagesql = packagesql + " and fcreateuser=?";
        params.add(user);
      }
    }
    packagesql = packagesql + " order by fcreatetime desc";
    ArrayList<Node> nodeList = new ArrayList<Node>();

    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    IRowSet countRowSet = DbUtil.executeQuery(ctx, packagesql, params.toArray());
    if (countRowSet.size() > 0) {
      AppStoreStorage ass = AppStoreStorage.getInstance();
      while (countRowSet.next()) {
        String fpath = countRowSet.getString("fpath");
        String fname = countRowSet.getString("fname");
        String fcaption = countRowSet.getString("fcaption");
        String fmime = countRowSet.getString("fmime");
        String ficonurl = countRowSet.getString("ficonurl");
        String fdecription = countRowSet.getString("fdecription");

        if (first != 1)
          first = 2;
        // Skip restricted non-directory packages and top-level apps filtered through Redis
        if ((checkNodesPermission(fpath, fname, eid, first) && !"DIR".equals(fmime)) || 
          (StringUtils.isEmpty(fpath) && !StringUtils.isEmpty(fname) && filtByRedis && 
          ass.isRedisAppnumber(eid, fname))) {
          continue;
        }
        // isStoreApp is true when AppStoreStorage does not allow exporting the app with this name.
        boolean isStoreApp = !AppStoreStorage.getInstance().allowExport(eid, fname);
        PackageNode node = new PackageNode(fpath, fname, fcaption, fmime, ficonurl, fdecription, isStoreApp);
        nodeList.add(node);
      }
    }
    // Each recursive call attaches its results to that child through setChildren, so the returned
    // array is not needed here. deep counts down: deep 1 lists the children's contents once and
    // stops there. Redis filtering is switched off below the top level.
    if ((recursion) && (deep > 0)) {
      for (Node node : nodeList) {
        getFromEAS(eid, (PackageNode)node, recursion, deep - 1, isolateLevel, user, fileMime, false);
      }
    }

    String filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=? ";
    params = new ArrayList<Object>();
    params.add(eid);
    if (!StringUtils.isEmpty(fileMime)) {
      // A mime filter replaces the base query, so the path and user clauses below append to either
      // form.
      filesql = "select fpath,fname,fcaption,fmime,furl from t_file where feid=?  and fmime=?";
      params.add(fileMime);
    }
    if (!StringUtils.isEmpty(path)) {
      filesql = filesql + " and fpath=?";
      params.add(path);
    }
    else {
      filesql = filesql + " and (fpath is null or fpath='')";
    }
    if (user != null) {
      if (isolateLevel.equals(IsolateLevel.CLOUDUSER)) {
        filesql = filesql + " and fcreateclouduser=?";
        params.add(user);
      } else if (isolateLevel.equals(IsolateLevel.USER)) {
        filesql = filesql + " and fcreateuser=?";
        params.add(user);
      }
    }
    countRowSet = DbUtil.executeQuery(ctx, filesql, params.toArray());
    if (countRowSet.size() > 0) {
      AppStoreStorage.getInstance();
      while (countRowSet.next()) {
        String fpath = countRowSet.getString("fpath");
        String fname = countRowSet.getString("fname");
        String fcaption = countRowSet.getString("fcaption");
        String fmime = countRowSet.getString("fmime");
        String furl = countRowSet.getString("furl");
        // Non-page files are always listed; pages need an exact path-and-name match in the user's
        // permissions.
        if ((!"PAGE".equals(fmime)) || (!checkNodesPermission(fpath, fname, eid, 3)))
        {
          FileNode node = new FileNode(fpath, fname, fcaption, fmime, null);
          node.setUrl(furl);
          nodeList.add(node);
        }
      }
    }
    // Attaching the list lets callers and recursive calls read the tree from the parent node.
    if (parentNode != null) {
      parentNode.setChildren(nodeList);
    }
    return (Node[])nodeList.toArray(new Node[0]);
  }

  // Returns true when the node should be hidden from the current user
  private boolean checkNodesPermission(String path, String name, String eid, int isfirst)
    throws BOSException, SQLException
  {
    boolean ispermission = true;
    Map<String, String> sessionInfo = RequestContext.get().getSessionDAO().getAttributesAsMap(new String[] { "user", "cloudUser" });
    String user = (String)sessionInfo.get("user");
    String users = EntInfoLoader.getInstance().getEntInfo(eid).getAllowUsers();

    // The allow list is comma-separated and wrapped in commas before the search, so for "u1,u2"
    // the user "u" does not match ",u," by accident. The administrator, and everyone when the list
    // is empty, see all nodes. Users missing from a non-empty list see none.
    if (("administrator".equals(user)) || 
      (!(new StringBuilder().append(",").append(users).append(",").toString().indexOf(new StringBuilder().append(",").append(user).append(",").toString()) > -1))) {
      if (("administrator".equals(user)) || (StringUtils.isEmpty(users))) {
        return false;
      }
      return ispermission;
    }

    // Listed users are checked against their permission rows. No rows means everything is visible.
    // When rows exist, a node stays visible only if some row matches it at its level, and
    // otherwise it is hidden.
    IRowSet rs = getappList(eid, user);
    if (rs.size() > 0) {
      while (rs.next()) {
        String fname = rs.getString("fname");
        String fpath = rs.getString("fpath");
        String[] paths = fpath.split("/");
        // At the root, a row with fpath "apps/demo" makes the package "apps" visible.
        if (isfirst == 1) {
          String newpath = paths[0];
          if (newpath.equals(name))
            return false;
        } else {
          // Below the root, only rows with exactly two path segments count: fpath "apps/demo"
          // makes package "demo" under "apps" visible.
          if (isfirst == 2) {
            if (paths.length == 2) {
              String newpath = paths[0];
              String newname = paths[1];
              if ((newpath.equals(path)) && (newname.equals(name)))
                return false;
            }
          }
          else if ((isfirst == 3) && 
            (fpath.equals(path)) && (fname.equals(name))) {
            return false;
          }
        }
      }
      return ispermission;
    }
    return false;
  }

  /**
   * Returns the name and path of every app-permission row for this user in this enterprise.
   */
  private IRowSet getappList(String eid, String user) throws BOSException
  {
    String sql = "select fname,fpath from t_app_permission where feid=? and fnumber=?";

    SessionInfo sessionInfo = SessionManager.currentSessionInfo();
    Context ctx = sessionInfo.getContext();
    Object[] params = { eid, user };
    return DbUtil.executeQuery(ctx, sql, params);
  }

  /**
   * Like getFileContent, but with exceptionWhenNull false a missing file or a read error gives
   * null instead of an exception.
   */
  public String getFileContent(String eid, String path, String name, boolean exceptionWhenNull)
  {
    try
    {
      FileNode fileNode = new FileNode(path, name, null, null, null);
      File file = null;
      String url = getFile(eid, fileNode, exceptionWhenNull);
      if (url == null) {
        return null;
      }
      file = new File(url);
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
