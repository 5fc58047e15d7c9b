package com.dornemex.mbos.common.util;

import java.util.List;

public class PackageNode extends FileNode implements Node {
	
	public PackageNode(String path, String name, String caption, String mime) {
		this(path, createMeta(name, caption, mime));
	}

	public PackageNode(String path, CMeta meta) {
		super(path, meta, null);
	}

	public String getNodeType() {
		if (path == null)
			return NodeType.ROOT;
		return NodeType.PACKAGE;  
	}

	private List<Node> children;

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}
}
