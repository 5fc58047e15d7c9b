// Stand-in for the ERP host: the settings of an organisation tree query (view, tree, root, user, filters).
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.dao.IObjectPK;

import java.util.List;

public class OrgAssistInfo {
	private boolean structure, cuFilter, cuFilterIncludeSub, needAddSealUpFilter, needAddAssistantFilter, needAddVirtualFilter,
			needConsiderFaultTree, capitalSensitiveQuery, needAddOrgRange;
	private String rootUnitID, treeID, cuID;
	private int treeType;
	private OrgViewType orgViewType;
	private IObjectPK userPK;
	private List constructParam;

	public void setStructure(boolean v) { structure = v; }
	public boolean isStructure() { return structure; }
	public void setRootUnitID(String v) { rootUnitID = v; }
	public String getRootUnitID() { return rootUnitID; }
	public void setOrgViewType(OrgViewType v) { orgViewType = v; }
	public OrgViewType getOrgViewType() { return orgViewType; }
	public void setCUFilter(boolean v) { cuFilter = v; }
	public void setCUFilterIncludeSub(boolean v) { cuFilterIncludeSub = v; }
	public void setTreeID(String v) { treeID = v; }
	public String getTreeID() { return treeID; }
	public void setTreeType(int v) { treeType = v; }
	public void setNeedAddSealUpFilter(boolean v) { needAddSealUpFilter = v; }
	public boolean isNeedAddSealUpFilter() { return needAddSealUpFilter; }
	public void setNeedAddAssistantFilter(boolean v) { needAddAssistantFilter = v; }
	public void setNeedAddVirtualFilter(boolean v) { needAddVirtualFilter = v; }
	public void setUserPK(IObjectPK v) { userPK = v; }
	public IObjectPK getUserPK() { return userPK; }
	public void setCuID(String v) { cuID = v; }
	public void setNeedConsiderFaultTree(boolean v) { needConsiderFaultTree = v; }
	public void setCapitalSensitiveQuery(boolean v) { capitalSensitiveQuery = v; }
	public void setNeedAddOrgRange(boolean v) { needAddOrgRange = v; }
	public boolean isNeedAddOrgRange() { return needAddOrgRange; }
	public void setConstructParam(List v) { constructParam = v; }
}
