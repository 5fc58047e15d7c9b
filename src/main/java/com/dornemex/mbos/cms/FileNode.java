/*
 * File node in the stored tree: keeps a normalized relative directory, text content and a CMeta,
 * and builds its full path from the directory and the meta name.
 */
package com.dornemex.mbos.cms;

public class FileNode implements Node {

	/**
	 * 该文件的相对目录
	 */
	protected String path;

	/**
	 * 以此字符串的格式保存文件内容
	 */
	protected String content;

	protected CMeta meta;

	protected String url;

	public FileNode(String path, String name, String caption, String mime,
			String content) {
		this(path, createMeta(name, caption, mime), content);

	}

	static CMeta createMeta(String name, String caption, String mime) {
		return new CMeta(name, caption, mime);
	}

	public FileNode(String path, CMeta meta, String content) {
		// 路径为空、为根或含有"."时按根目录处理
		if (path == null || path.length() == 0 || "/".equals(path)
				|| path.indexOf(".") > -1) {
			path = "";
		}

		// Stripping every leading slash keeps getFullPath from starting with one: "//a/b" is
		// stored as "a/b".
		while (path.startsWith("/")) {
			path = path.substring(1);
		}

		this.path = path;
		this.meta = meta;
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Example: path "a/b" and name "x.txt" give "a/b/x.txt"; a root path "" gives just "x.txt".
	 */
	public String getFullPath() {
		if (path == null || path.length() == 0 || "/".equals(path))
			return meta.getName();
		return path + "/" + meta.getName();
	}

	public String getContent() {
		return content;
	}

	public String getNodeType() {
		return NodeType.FILE;
	}

	public NodeMeta getNodeMeta() {
		return meta;
	}

	/**
	 * Null until setUrl is called; the constructors never set it.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
