/*
 * Declares the operations of the per-enterprise content store. Every call is keyed by an eid plus
 * a path and a name. Files and packages each have add, update, delete, read and exists calls, and
 * the listing overloads add recursion, a depth, a file MIME and a filtByRedis flag.
 * FactoryFactory.getCMStorage hands out the implementation, and ObjectFactory reads page text
 * straight from getRealPath(eid, path + "/" + name), so pages can be read without a signed-in
 * request.
 */
package com.dornemex.mbos.cms;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The content store of the light-app pages and files, by enterprise eid, path and name: files and
 * packages (folders) under the configured store folder, listed in the ERP tables t_file and
 * t_package (implemented by cms.db.EASCMStorageUtil).
 */
public interface CMStorage {

	/**
	 * Takes the file body as a stream, where the addFile overloads take it as a String.
	 */
	public void uploadFile(String eid, String path, String name, String caption, String mime, InputStream in);

	public void addFile(String eid, String path, String name, String caption, String mime, String content);

	public void addFile(String eid, String path, String name, String caption, String mime, String content,
			boolean cachePage);

	public void updateFile(String eid, String path, String name, String caption, String content);

	public void deleteFile(String eid, String path, String name);

	public void addPackage(String eid, String path, String name, String caption, String mime, String iconurl,
			String decription);

	public void updatePackage(String eid, String path, String name, String caption, String iconurl, String decription);

	public void deletePackage(String eid, String path, String name);

	public Node[] listChildren(String eid, String path);

	public Node[] listChildren(String eid, String path, boolean recursion);

	public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime);

	public Node[] listChildren(String eid, String path, boolean recursion, int deep, String fileMime,
			boolean filtByRedis);

	public Node[] getFilesByMime(String eid, String path, String mime);

	public FileNode getFile(String eid, String path, String name);

	public String getFileContent(String eid, String path, String name);

	public String getFileContent(String eid, String path, String name, boolean exceptionWhenNull);

	public InputStream getFileInputStream(String eid, String path, String name);

	public PackageNode getPackage(String eid, String path, String name);

	/**
	 * Takes the file's full name in one string rather than a separate path and name.
	 */
	public String getUrl(String eid, String fullName);

	public boolean existsFile(String eid, String path, String name);

	public boolean existsPackage(String eid, String path, String name);

	public void updateFileCaption(String eid, String path, String name, String caption);

	public String getResourceContextPath(String path);

	public String getResourceRealPath(String path);

	public String getRealPath(String eid, String path);

	/** The languages the enterprise offers, locale code to display name. */
	public Map getLanguage(String eid, HttpServletRequest httpRequest);
}
