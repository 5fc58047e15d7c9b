/*
 * Version 1.04 adds getAuthOrgs, which returns a page of organization units as JSON, each with its
 * id, number, name, long number, level and leaf flag. It reads paging, type and flag parameters
 * and finds the org tree for the requested view type. It then builds an EntityViewInfo from
 * getEntityViewExceptTreeFilter, for the assistant, virtual and sealed-up conditions, plus either
 * a quick-search name and number filter or buildTreeNodeFilter for the position in the tree. The
 * metadata query returns only unit ids; plain SQL then reads leaf flags from t_org_structure and
 * display columns from t_org_baseunit, optionally joined with the caller's org range. When orgtype
 * is -1 the all-type query and bare field names are used; otherwise fields take the unit. prefix
 * and NewOrgF7Query runs.
 */
package com.dornemex.mbos.apiserver.impl.v104;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.sql.ParserException;
import com.dornemex.eas.basedata.org.CompanyOrgUnitInfo;
import com.dornemex.eas.basedata.org.FullOrgUnitFactory;
import com.dornemex.eas.basedata.org.INewOrgF7Facade;
import com.dornemex.eas.basedata.org.NewOrgF7FacadeFactory;
import com.dornemex.eas.basedata.org.OrgViewType;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V104;
import com.dornemex.mbos.apiserver.impl.v103.ServiceApi_V103_Impl;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V104_Impl extends ServiceApi_V103_Impl implements
		ServiceApi_V104 {
	/**
	 * This private logger is separate from the parent's; buildTreeNodeFilter logs through it.
	 */
	private Logger logger = Logger.getLogger(ServiceApi_V104_Impl.class);

	@Override
	public String getVersion() {
		return "1.04";
	}

	public String getAuthOrgs(Map<String, String> paraMap) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		// Defaults: a first page of 50 rows, the sealed-up filter on, every org type (orgtype -1),
		// and sub-levels excluded.
		int start = 0;
		int length = 50;
		boolean isNeedAddAssistant = false;
        boolean isNeedAddVirtual = false;
        boolean isNeedAddSealUpFilter = true;
        boolean isIncludeSub = false;
        boolean isAllType = true;   // 默认包含全部组织类型
        boolean isShowAll = false;
        Integer orgtype = new Integer(-1);// 默认为-1，即全部组织类型
        
        String parentOrgid = paraMap.get("orgid");
        if (parentOrgid != null)
        	parentOrgid = URLDecoder.decode(parentOrgid,"utf-8");
        String isrange = paraMap.get("isrange");
        String rangeType = paraMap.get("rangeType");
        // rangeType is only used when isrange is "true", where it is bound as b.ftype. Its default
        // of 20 matches the literal range type used by the sub-queries in this class.
        if(rangeType==null){
        	rangeType="20";
        }
        // start, length and orgtype are parsed outside the try, so a non-numeric value throws
        // NumberFormatException without passing through ExceptionUtils.
        if (paraMap.get("start") != null) {
			start = Integer.parseInt(paraMap.get("start"));
		}
		if (paraMap.get("length") != null) {
			length = Integer.parseInt(paraMap.get("length"));
		}
		
		if (paraMap.get("orgtype") != null) 
			orgtype = Integer.parseInt(paraMap.get("orgtype"));
		if (paraMap.get("isIncludeSub") != null) {
			isIncludeSub = Boolean.parseBoolean(paraMap
					.get("isIncludeSub"));
		}
		if (paraMap.get("isNeedAddAssistant") != null) {
			isNeedAddAssistant = Boolean.parseBoolean(paraMap
					.get("isNeedAddAssistant"));
		}
		if (paraMap.get("isNeedAddVirtual") != null) {
			isNeedAddVirtual = Boolean.parseBoolean(paraMap
					.get("isNeedAddVirtual"));
		}
		if (paraMap.get("isNeedAddSealUpFilter") != null) {
			isNeedAddSealUpFilter = Boolean.parseBoolean(paraMap
					.get("isNeedAddSealUpFilter"));
		}
		if (paraMap.get("isShowAll") != null) {
			isShowAll = Boolean.parseBoolean(paraMap
					.get("isShowAll"));
		}
		// key is the column read from each query row: id for the all-type query, unit.id when a
		// specific type is requested.
		String key = "id";
		if (orgtype.intValue() != -1) {
			isAllType = false;
			key = "unit.id";
		}
		
		try {
			// When getEnum returns null, treeid stays null, so the structure lookups and tree.id
			// conditions below are skipped.
			OrgViewType orgViewType = OrgViewType.getEnum(orgtype);
			String treeid=null;
			if (orgViewType!=null) {
				String sql = "select  fid FID from t_org_tree where ftype="
					+ orgViewType.getValue();
			// 查询orgtype类型组织的树
				IRowSet rs = DbUtil.executeQuery(ctx, sql);
				if(rs.next())
				// 如果查询到多棵树，只取第一棵
					treeid = rs.getString("FID");
					
				}
			
			EntityViewInfo entityViewInfo = getEntityViewExceptTreeFilter(ctx, orgViewType,
					isNeedAddAssistant, isNeedAddVirtual, isNeedAddSealUpFilter, isAllType);
			
			// Quick search replaces the tree filter: a unit matches when its name or number
			// contains the text ("#0 or #1"), ANDed onto the base filter. No level, tree or range
			// condition and no sorter is added on this path.
			if (paraMap.get("quickFilter") != null) {
				// 如果是快速搜索
				String filterValue = URLDecoder.decode(paraMap
						.get("quickFilter").toString(), "utf-8");
				FilterInfo filter = new FilterInfo();
				if (isAllType) {
					filter.getFilterItems().add(
							new FilterItemInfo("name", "%" + filterValue + "%",
									CompareType.LIKE));
					filter.getFilterItems().add(
							new FilterItemInfo("number", "%" + filterValue
									+ "%", CompareType.LIKE));
				} else {
					filter.getFilterItems()
							.add(new FilterItemInfo("unit.name", "%"
									+ filterValue + "%", CompareType.LIKE));
					filter.getFilterItems().add(
							new FilterItemInfo("unit.number", "%" + filterValue
									+ "%", CompareType.LIKE));
				}
				filter.setMaskString("#0 or #1");
				entityViewInfo.getFilter().mergeFilter(filter, "AND");
			} else {
				//不是快速搜索，才去管level
				int level = -1;
				// A level of -1 means buildTreeNodeFilter adds no client-chosen level condition.
				if (paraMap.get("level") != null) {
					level = Integer.parseInt(paraMap.get("level"));
				}
				FilterInfo treeFilter = buildTreeNodeFilter(ctx, parentOrgid,
						isIncludeSub, treeid, level, isAllType, isShowAll);

				if (treeFilter != null)
					entityViewInfo.getFilter().mergeFilter(treeFilter, "and");
				// Sorting by level, then longnumber, lists shallower units first and orders each
				// level by long number.
				entityViewInfo.getSorter().add(new SorterItemInfo("level"));
				entityViewInfo.getSorter().add(
						new SorterItemInfo("longnumber"));
			}
			
			// The query must match the field prefix: the all-type filters use bare names for
			// NewOrgF74BaseUnitQuery, while typed filters use unit. for NewOrgF7Query.
			IMetaDataPK queryNewOrgF7QueryPK = new MetaDataPK(
					"com.dornemex.eas.basedata.org.app",
					"NewOrgF74BaseUnitQuery");
			if (!isAllType) {
				queryNewOrgF7QueryPK = new MetaDataPK(
						"com.dornemex.eas.basedata.org.app", "NewOrgF7Query");
			}
			IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx,
					queryNewOrgF7QueryPK);
			exec.setObjectView(entityViewInfo);
			
			IRowSet rowSet = null;
			// Only the all-type, non-range case pages inside the query. start is then reset to 0
			// so the final loop does not skip rows a second time. For example, start=100 and
			// length=50 fetch query rows 100 to 149, and the loop then keeps them all. In every
			// other case all matching ids are fetched and paging happens in the final loop.
			if (isAllType && !"true".equals(isrange)) {
				rowSet = exec.executeQuery(start, length);
				start = 0;
			} else {
				rowSet = exec.executeQuery();
			}
			System.out.println("组织切换sql:"+exec.getSQL());
			List templist = new ArrayList();
			while (rowSet.next()) {
				templist.add(rowSet.getObject(key));
			}
			StringBuffer sb = new StringBuffer();
			// The fixed root id replaces the list only when no ids were found, isIncludeSub is
			// false and orgid is empty or the fixed top-level id. If ids are empty but orgid names
			// another unit, or isIncludeSub is set, sb stays empty and the method returns [].
			if (templist.size() != 0
					|| isIncludeSub
					|| (!StringUtils.isEmpty(parentOrgid) && !"00000000-0000-0000-0000-00000000000013B7DE7F"
							.equals(parentOrgid))) {
				for (int i = 0; i < templist.size(); i++) {
					if (sb.length() > 0)
						sb.append(",");
					// Ids are quoted and comma-joined, e.g. A and B give 'A','B', for the IN lists
					// below.
					sb.append("'").append(templist.get(i)).append("'");
				}
			} else {
				sb.append("'").append("00000000-0000-0000-0000-000000000000CCE7AED4")
						.append("'");
			}
			List resultlist = new ArrayList();
			
			if (sb.length() > 0) {
				String sql = "select funitid,fisleaf from t_org_structure "
						+ " where  funitid in (" + sb.toString()
						+ ") and ftreeid ='" + treeid + "'";
				
				// leafMap maps each unit id to its fisleaf value in the chosen tree. Without a
				// tree it stays empty, so every row reports isLeaf "false".
				Map<String, String> leafMap = new HashMap<String, String>();
				if (treeid != null) {
					IRowSet rs = DbUtil.executeQuery(ctx, sql);
					while (rs.next()) {
						leafMap.put(rs.getString("funitid"), rs
								.getString("fisleaf"));
					}
				}
				
				sql = "select fid,flongnumber,flevel,fname_l2,fnumber from t_org_baseunit"
						+ " where  fid in (" + sb.toString() + ")";
				sql += " order by flongnumber asc";
				Object[] sqlParams = new Object[0];
				// With isrange "true", only units the caller has in T_PM_OrgRange with ftype equal
				// to rangeType are kept, and distinct collapses rows repeated by the join.
				if ("true".equals(isrange)) {
					sql = "select distinct a.fid,a.flongnumber,a.flevel,a.fname_l2,a.fnumber from t_org_baseunit a,T_PM_OrgRange b where a.fid=b.forgid"
							+ " and b.ftype = ?"
							+ " and b.FUSERID ='"
							+ ctx.getCaller().toString()
							+ "' and a.fid in ("
							+ sb.toString()
							+ ") order by a.flongnumber asc";
					sqlParams = new Object[] { rangeType };
				}
				
				IRowSet rs = DbUtil.executeQuery(ctx, sql, sqlParams);
				int count = 0;
				while (rs.next()) {
					// Skips the first start rows; on the paged path start is already 0. For
					// example, start=10 in range mode drops the first ten rows.
					if(start-- > 0) continue;
					Map map = new HashMap();
					map.put("longNumber", rs.getString("flongnumber"));
					map.put("level", rs.getString("flevel"));
					String id = rs.getString("fid");
					map.put("id", id);
					// Only an fisleaf of "1" becomes "true"; a missing entry or any other value
					// gives "false".
					String isLeaf = leafMap.get(id);
					if ("1".equals(isLeaf)) {
						isLeaf = "true";
					} else {
						isLeaf = "false";
					}
					map.put("isLeaf", isLeaf);
					map.put("name", rs.getString("fname_l2"));
					map.put("number", rs.getString("fnumber"));
					resultlist.add(map);
					// Stops once length rows are added: with length 50, the 50th row has count 49,
					// so count+1 >= 50 breaks. A length of 0 or less still adds one row before the
					// check breaks.
					if (count + 1 >= length) {
						break;
					} else {
						count = count + 1;
					}
				}
			}
			
			String json = JSONUtils.convertObjectToJson(ctx, resultlist);
			
			return json;
		} catch (Exception e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}

	}
	
/**
 * Builds the base view with one filter holding up to three items and no mask. Field names take the
 * unit. prefix for a specific type. The assistant item requires isAssistantOrg to be 1 when the
 * current financial unit is an assistant org, and 0 when it is not or when there is no current
 * unit.
 */
protected EntityViewInfo getEntityViewExceptTreeFilter(Context ctx, OrgViewType orgViewType,
			boolean isNeedAddAssistant, boolean isNeedAddVirtual,
			boolean isNeedAddSealUpFilter, boolean isAllType)
			throws BOSException {
		String prefix = isAllType ? "" : "unit.";
		EntityViewInfo result = new EntityViewInfo();
		FilterInfo filter = new FilterInfo();
		result.setFilter(filter);
		if (isNeedAddAssistant) {
			CompanyOrgUnitInfo currentCompany = ContextUtil.getCurrentFIUnit(ctx);
			if (currentCompany != null&&
					currentCompany.isIsAssistantOrg()) {
				filter.getFilterItems().add(
						new FilterItemInfo(prefix+"isAssistantOrg", new Integer(1),
								CompareType.EQUALS));
			} else {
				filter.getFilterItems().add(
						new FilterItemInfo(prefix+"isAssistantOrg", new Integer(0),
								CompareType.EQUALS));
			}
			
		}
		if (isNeedAddVirtual) {
			filter.getFilterItems().add(
					new FilterItemInfo(prefix+"partAdmin.isVirtual", new Integer(0),
							CompareType.EQUALS));
		}
		if (isNeedAddSealUpFilter) {
			FilterItemInfo itemInfo = getSealUpOrgFilter(ctx, orgViewType, isAllType);
			if (itemInfo != null) {
				filter.getFilterItems().add(itemInfo);
			}
		}
		return result;
	}
/**
 * Returns the condition that excludes sealed-up units. For all types or control units it is the
 * isOUSealUp flag; for UNIONDEBT there is none. Otherwise it is an INNER sub-query of unit ids
 * from that type's own table where FIsSealUp = 0. An empty table name or any exception gives null,
 * so the caller adds no sealed-up condition.
 */
protected FilterItemInfo getSealUpOrgFilter(Context ctx, OrgViewType orgViewType, boolean isAllType){
	String prefix = isAllType ? "" : "unit.";
	try{
		INewOrgF7Facade ifacade = NewOrgF7FacadeFactory.getLocalInstance(ctx);
		
		if (isAllType || orgViewType == OrgViewType.CTRLUNIT) {
			return new FilterItemInfo(prefix+"isOUSealUp", new Integer(0), CompareType.EQUALS);
		} else if (orgViewType == OrgViewType.UNIONDEBT) {
			return null;
		}else{
			String tableName = ifacade.getTableNameByOrgTypeView(orgViewType);
			if (StringUtils.isEmpty(tableName))
				return null;
			
			String sql = "select funitid from " + tableName + " where FIsSealUp = 0";
			
			return new FilterItemInfo(prefix+"id" , sql, CompareType.INNER);
		}
	}catch(Exception e){
	}
	return null;
}
/**
 * Builds the filter that places the query in the tree. An empty orgid, or the fixed top-level id,
 * marks a first load and is swapped for the fixed root id before any lookup.
 */
protected FilterInfo buildTreeNodeFilter(Context ctx, String orgid, boolean isIncludeSub,
		String treeId, int level, boolean isAllType, boolean isShowAll) throws BOSException {
	FilterInfo filter = new FilterInfo();
	CoreBaseInfo info = null;
	boolean firstLoad = false;
	if (StringUtils.isEmpty(orgid) || "00000000-0000-0000-0000-00000000000013B7DE7F".equals(orgid)) {
		firstLoad = true;
		orgid = "00000000-0000-0000-0000-000000000000CCE7AED4";
	}
	String longNumber = null;
	int flevel = 0;
	boolean islevel=false;
	String fparentid="";
	try {
		// With a tree, the caller's authorized orgs of range type 20 at the minimum FLEVEL supply
		// longNumber and flevel, narrowed to orgid below the root. If isShowAll is set, rs.next()
		// is never called and the unit's own tree row is read instead. The same happens when no
		// authorized row exists. That fallback also keeps the structure row's fid as fparentid.
		if (treeId != null) {
			// 查询当前用户被授权组织中层级最高的组织
			String sql="select org.flevel,org.flongnumber  "
			+"  from T_ORG_Admin org INNER JOIN T_PM_OrgRange orgRange ON org.FID = orgRange.FOrgID WHERE orgRange.FUserID = '"+ctx.getCaller().toString()+"' AND orgRange.FType =20 and org.FLEVEL =(select min(org.FLEVEL)   from T_ORG_Admin org INNER JOIN T_PM_OrgRange orgRange ON org.FID = orgRange.FOrgID WHERE orgRange.FUserID = '"+ctx.getCaller().toString()+"' AND orgRange.FType =20)";
			Object[] sqlParams = new Object[0];
			if(!"00000000-0000-0000-0000-000000000000CCE7AED4".equals(orgid)){
				// 非根节点时限定为指定组织
				sql+=" and org.FID=?";
				sqlParams = new Object[] { orgid };
			}
			IRowSet rs = DbUtil.executeQuery(ctx, sql, sqlParams);
			if(!isShowAll&&rs.next()){
				flevel=rs.getInt("flevel");
				longNumber=rs.getString("flongnumber");
				islevel=true;
			}else {
				sql = "select flongnumber ,flevel,fid from t_org_structure where ftreeid = ? "
					+ " and funitid=?";
				rs = DbUtil.executeQuery(ctx, sql, new Object[] { treeId, orgid });
				if (rs.next()) {
					longNumber = rs.getString("flongnumber");
					fparentid=rs.getString("fid");
					flevel = rs.getInt("flevel");
				}
			}
		} else {
			// Without a tree, longNumber comes from the full org unit record.
			info = FullOrgUnitFactory.getLocalInstance(ctx)
					.getFullOrgUnitInfo(new ObjectUuidPK(orgid));
			longNumber = info.getString("longNumber");
		}
	} catch (Exception e) {
		// Failures are only logged; longNumber may then still be null, and the filters below are
		// built with it as it stands.
		logger.error(e.getMessage(), e);
	}
	boolean isaddlever=true;  // 为false时不再追加前台传入的level条件
		if (firstLoad) {
			// A first load matches the org itself or any unit whose long number starts with it
			// plus "!". For example, "01" matches "01" and "01!02".
			filter.getFilterItems().add(
					new FilterItemInfo("longNumber", longNumber, CompareType.EQUALS));
			filter.getFilterItems().add(
					new FilterItemInfo("longNumber", longNumber + "!%", CompareType.LIKE));
			filter.setMaskString("(#0 or #1)");
		} else {
			// Otherwise only units below longNumber match, plus parent.id when the fallback lookup
			// set fparentid. With a tree and no isIncludeSub, level is fixed to flevel+1, and
			// isaddlever stops the client's level from being added too.
			filter.getFilterItems().add(
					new FilterItemInfo("longNumber", longNumber + "!%", CompareType.LIKE));
			if(!StringUtils.isEmpty(fparentid))
			filter.getFilterItems().add(new FilterItemInfo("parent.id",fparentid, CompareType.EQUALS));
			if (treeId != null ) {
				if(!isIncludeSub){
					filter.getFilterItems().add(new FilterItemInfo("level", new Integer(flevel + 1), CompareType.EQUALS));
					isaddlever=false;
				}
			}
		}
		if (treeId != null)
			filter.getFilterItems().add(new FilterItemInfo("tree.id", treeId, CompareType.EQUALS));
		// 不包含下级时，按前台所选的level过滤
		if (!isIncludeSub && isaddlever ) {
			if(level != -1)
			filter.getFilterItems().add(new FilterItemInfo("level", new Integer(level),CompareType.EQUALS));
		}
		// With more than two items on a first load, the mask keeps the first two ORed and ANDs the
		// rest. For example, three items give "(#0 or #1) and #2".
		if (firstLoad && filter.getFilterItems().size() > 2) {
			StringBuffer mask = new StringBuffer("(#0 or #1)");
			for (int i = 2; i < filter.getFilterItems().size(); i++)
				mask.append(" and #").append(i);
			filter.setMaskString(mask.toString());
		}
		// The range condition is added only when the authorized-org lookup matched. It limits ids
		// to orgs in the caller's type-20 range.
		if(islevel && !isShowAll){
			FilterInfo orgRangeFilter = getOrgRangeFilter(ctx, isAllType);
			if (orgRangeFilter != null){
				filter.mergeFilter(orgRangeFilter, "and");
			}
		}
		return filter;
}
/**
 * Returns a filter on tree.id, or an empty filter when treeId is null.
 */
private FilterInfo getOrgTreeFilter(String treeId) {
	FilterInfo filter;
	if (treeId != null) {
		filter = new FilterInfo();
		filter.getFilterItems().add(new FilterItemInfo("tree.id", treeId, CompareType.EQUALS));
	} else {
		filter = new FilterInfo();
	}
	return filter;
}
/**
 * If the generated OQL fails to parse, this returns null, and buildTreeNodeFilter then adds no
 * range condition.
 */
private FilterInfo getOrgRangeFilter(Context ctx, boolean isAllType) {
	try {
		return new FilterInfo(getOrgRangeOql(ctx, isAllType));
	} catch (ParserException e) {
		return null;
	}
}

/**
 * Produces OQL of the form "id in (select ...)", using unit.id for a specific type. The sub-query
 * lists the admin orgs linked to the caller with range type 20.
 */
private String getOrgRangeOql(Context ctx, boolean isAllType){
	String prefix = isAllType ? "" : "unit.";
	StringBuffer result = new StringBuffer();
	StringBuffer temp = new StringBuffer();
	
	String userPK = ctx.getCaller().toString();
	
	temp.append(" select org.FId")
		     .append(" from T_ORG_Admin org ")
		     .append(" INNER JOIN T_PM_OrgRange orgRange ON org.FID = orgRange.FOrgID ")
		     .append(" WHERE orgRange.FUserID = '").append(userPK).append("'")
		     .append(" AND orgRange.FType = ").append(20);

	result.append(prefix + "id in ("+temp.toString()+")");
	return result.toString();
}
}
