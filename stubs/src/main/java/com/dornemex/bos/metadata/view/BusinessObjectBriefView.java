// Stand-in for the ERP host: a brief view of the metadata: a named tree of package folders and
// metadata objects (rows of the host table T_MD_BRIEFVIEW).
package com.dornemex.bos.metadata.view;

import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.MetaDataTypeList;
import com.dornemex.bos.util.BOSObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusinessObjectBriefView {
	private final Node root;

	public BusinessObjectBriefView(String name) {
		root = new Node(null, name, null, MetaDataTypeList.PACKAGE, null);
	}

	/** Adds a node under the node with the given id (the root when parentId is null or unknown). */
	public void add(String id, String parentId, String alias, String fullName, BOSObjectType type, BOSObjectType boType) {
		Node parent = parentId == null ? null : root.find(parentId);
		(parent == null ? root : parent).children.add(new Node(id, alias, fullName, type, boType));
	}

	/** The tree holding only the nodes of the given metadata types and the folders on their way. */
	public IBriefViewTreeNode getViewRootByType(BOSObjectType[] types) {
		Node copy = root.filter(Arrays.asList(types));
		return copy == null ? new Node(null, root.alias, null, MetaDataTypeList.PACKAGE, null) : copy;
	}

	static class Node implements IBriefViewTreeNode, MetaDataBriefInfo {
		final String id;
		final String alias;
		final String fullName;
		final BOSObjectType type;
		final BOSObjectType boType;
		final List<Node> children = new ArrayList<Node>();

		Node(String id, String alias, String fullName, BOSObjectType type, BOSObjectType boType) {
			this.id = id;
			this.alias = alias;
			this.fullName = fullName;
			this.type = type;
			this.boType = boType;
		}

		Node find(String nodeId) {
			if (nodeId.equals(id))
				return this;
			for (Node c : children) {
				Node n = c.find(nodeId);
				if (n != null)
					return n;
			}
			return null;
		}

		Node filter(List<BOSObjectType> types) {
			Node copy = new Node(id, alias, fullName, type, boType);
			for (Node c : children) {
				Node n = c.filter(types);
				if (n != null)
					copy.children.add(n);
			}
			boolean folder = MetaDataTypeList.PACKAGE.equals(type);
			return types.contains(type) || (folder && !copy.children.isEmpty()) ? copy : null;
		}

		public String getAlias() {
			return alias;
		}

		public BOSObjectType getBOType() {
			return boType;
		}

		public String getFullName() {
			return fullName;
		}

		public BOSObjectType getMetaDataType() {
			return type;
		}

		public IMetaDataPK getMetaDataPK() {
			return fullName == null ? null : new MetaDataPK(fullName);
		}

		public boolean isLeaf() {
			return children.isEmpty();
		}

		public int getChildCount() {
			return children.size();
		}

		public Object getChildAt(int index) {
			return children.get(index);
		}
	}
}
