package com.dornemex.mbos.metadata.subsystem;

import java.util.List;
import java.util.Map;

/**
 * A node of the permission tree that SubSystemUtils builds: id, name, parent id, its data map, whether
 * it is a folder (parent) and opened, and its children.
 */
public class TreeDataEntity {
	private String id;
	private String name;
	private String parentId;
	private boolean parent;
	private boolean open;
	private Map data;
	private List children;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParentId() { return parentId; }
	public void setParentId(String parentId) { this.parentId = parentId; }
	public boolean isParent() { return parent; }
	public void setParent(boolean parent) { this.parent = parent; }
	public boolean isOpen() { return open; }
	public void setOpen(boolean open) { this.open = open; }
	public Map getData() { return data; }
	public void setData(Map data) { this.data = data; }
	public List getChildren() { return children; }
	public void setChildren(List children) { this.children = children; }
}
