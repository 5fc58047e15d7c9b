/*
 * Directory-like node: a FileNode with null content that can carry a list of child nodes. It
 * reports PACKAGE as its type, or ROOT when path is null.
 */
package com.dornemex.mbos.cms;

import java.util.List;

public class PackageNode extends FileNode implements Node {
	
	public PackageNode(String path, String name, String caption, String mime) {
		this(path, createMeta(name, caption, mime));
	}

	public PackageNode(String path, String name, String caption, String mime, String iconurl, String decription) {
		this(path, new CMeta(name, caption, mime, iconurl, decription));
	}

	/** isStoreApp: the package is an app installed from the app store (not exported). */
	public PackageNode(String path, String name, String caption, String mime, String iconurl, String decription,
			boolean isStoreApp) {
		this(path, name, caption, mime, iconurl, decription);
		this.isStoreApp = isStoreApp;
	}

	private boolean isStoreApp;

	/**
	 * Every other constructor funnels into this one, so a package's content is always null.
	 */
	public PackageNode(String path, CMeta meta) {
		super(path, meta, null);
	}

	public String getNodeType() {
		if (path == null)
			return NodeType.ROOT;
		return NodeType.PACKAGE;  
	}

	/**
	 * Null until setChildren is called; the list reference is kept as passed in.
	 */
	private List<Node> children;

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}
}
