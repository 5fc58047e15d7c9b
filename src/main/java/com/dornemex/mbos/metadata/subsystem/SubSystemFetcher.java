/*
 * Turns a named metadata tree into nested maps. getSubSystemByName sends the name "permission" to
 * the permission tree from SubSystemUtils, and sends every other name through getSubSystemTree to
 * a brief-view tree. A recursive walker then copies each node into a map with alias, id and
 * isLeaf, plus bostype or type where present, and a children list of child maps when the node has
 * children.
 */
package com.dornemex.mbos.metadata.subsystem;

import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.view.IBriefViewTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubSystemFetcher {
	public static Map getSubSystemByName(Context ctx, String viewName) {
		// viewName must be non-null here because equals is called on it; the null and empty
		// handling in getSubSystemTree is never reached through this method.
		if (viewName.equals("permission"))
			return getPermissionTree(ctx);
	
		IBriefViewTreeNode root = getSubSystemTree(ctx, viewName);
		HashMap data = new HashMap();
		getTreeMap(root, data);
		return data;
	}

	
	
	private static void getTreeMap(IBriefViewTreeNode root, Map data)
	{
		data.put("alias", root.getAlias());
		if (root.getBOType() != null)
			data.put("bostype", root.getBOType().toString());
		if (root.getFullName() != null) 
			data.put("id", root.getFullName());
		if (root.getMetaDataType() != null) 
			data.put("type", root.getMetaDataType());
		// isLeaf is copied from the node itself, not derived from its child count, so it can
		// differ from whether a children key is present.
		data.put("isLeaf", root.isLeaf());
		   
		if (root.getChildCount() <= 0) {
			return;
		}
		
	    List childrens = new ArrayList();
		// Children are walked from the last index down to zero, so the children list holds them
		// reversed: child nodes a, b, c become maps c, b, a.
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			IBriefViewTreeNode node = (IBriefViewTreeNode)root.getChildAt(i);
			Map childMap = new HashMap();
			getTreeMap(node, childMap);
			childrens.add(childMap);
		}
		
		data.put("children", childrens);
	}

	public static IBriefViewTreeNode getSubSystemTree(Context ctx, String type)
	{
		// A null or empty type and the names entry and entity all give the entity tree; any name
		// other than enum, query or pkg gives null.
		if ((type == null) || (type.equals(""))) {
			return SubSystemUtils.getEntityTree(ctx);
		}else if (((type.equals("entry"))) || (type.equals("entity"))) {
			return SubSystemUtils.getEntityTree(ctx);
		}
		else if (type.equals("enum")) {
			return SubSystemUtils.getEnumTree(ctx);
		}
		else if (type.equals("query")) {
			return SubSystemUtils.getQueryTree(ctx);
		}
		else if (type.equals("pkg")) {
			return SubSystemUtils.getPackageTree(ctx);
		}
		return null;
	}

	private static Map getPermissionTree(Context ctx)
	{
		TreeDataEntity permissionTree = SubSystemUtils.getPermissionTree(ctx);
		
		HashMap data = new HashMap();
		getPermissionTreeMap(permissionTree, data);
		return data;
	}
	private static void getPermissionTreeMap(TreeDataEntity root, Map data)
	{
		data.put("alias", root.getName());
		if (root.getId() != null) {
			data.put("id", root.getId());
		}

		// isLeaf starts false and becomes true only when the children list is null or empty; null
		// entries are skipped, so a node whose children are all null keeps false with an empty
		// children list.
		data.put("isLeaf", false);
		if ((root.getChildren() != null) && (root.getChildren().size() > 0)) {
		   List childrens = new ArrayList();
			// Unlike getTreeMap, permission children keep their original order.
			for (int i = 0; i < root.getChildren().size(); i++) {
			   TreeDataEntity node = (TreeDataEntity)root.getChildren().get(i);
				Map childMap = new HashMap();
				if (node != null) {
					getPermissionTreeMap(node, childMap);
					childrens.add(childMap);
				}
			}
			data.put("children", childrens);
		} else {
			data.put("isLeaf", true);
		}
	}
}
