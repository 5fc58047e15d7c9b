/*
 * Read contract for a stored tree node, implemented by FileNode and PackageNode.
 */
package com.dornemex.mbos.cms;

/**
 * 描述文件存储的节点
 */
public interface Node {

	public String getPath();
	
	public String getContent();

	public String getUrl();

	public String getNodeType();

	public NodeMeta getNodeMeta();
}
