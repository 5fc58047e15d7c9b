/*
 * Extends the 1.01 service API with script execution, organization switching and organization tree
 * queries, each reading the current session's context and returning JSON. invokeEASScript decodes
 * a script and its JSON array of arguments and hands them to ScriptService; switchOrg changes the
 * session's organization. The two tree queries differ: getOrgList builds an OrgAssistInfo through
 * buildNewF7AssistInfo and asks the org F7 facade for direct children of a start unit, while
 * getTreeOrg composes an EntityViewInfo from a seal-up filter, the user's org range filter and a
 * node-or-parent filter and runs NewOrgF7Query with paging.
 */
package com.dornemex.mbos.apiserver.impl.v102;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.ContextUtils;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.dao.query.IQueryExecutor;
import com.dornemex.bos.dao.query.QueryExecutorFactory;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.entity.SorterItemCollection;
import com.dornemex.bos.metadata.entity.SorterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.bos.sql.ParserException;
import com.dornemex.eas.basedata.org.FullOrgUnitFactory;
import com.dornemex.eas.basedata.org.INewOrgF7Facade;
import com.dornemex.eas.basedata.org.NewOrgF7FacadeFactory;
import com.dornemex.eas.basedata.org.OrgAssistInfo;
import com.dornemex.eas.basedata.org.OrgSwitchFacadeFactory;
import com.dornemex.eas.basedata.org.OrgViewType;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.util.app.ContextUtil;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;
import com.dornemex.mbos.api.ServiceApi_V102;
import com.dornemex.mbos.apiserver.impl.v101.ServiceApi_V101_Impl;
import com.dornemex.mbos.ende.EndeFactory;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.service.ScriptService;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V102_Impl extends ServiceApi_V101_Impl implements
		ServiceApi_V102 {

	private Logger logger = Logger.getLogger(ServiceApi_V102_Impl.class);

	@Override
	public String getVersion() {
		return "1.02";
	}

	@Override
	public String invokeEASScript(Map<String, String> paramMap)
			throws IOException {
		String script = paramMap.get("script");
		String params = paramMap.get("params");
		String tx = paramMap.get("transactionLevel");

		// As in executeSQL, the script is URL-decoded and then passed through the named decoder,
		// but there is no second URL-decoding pass here.
		script = URLDecoder.decode(script, "utf-8");
		String encodeMode = paramMap.get("encodeMode");
		if(encodeMode != null)  // encodeMode 解码
			script = EndeFactory.getStringEnde(encodeMode).decode(script);
		if (params != null) {
			params = URLDecoder.decode(params, "utf-8");
		}else{
			// Missing params become an empty JSON array, so the script gets zero arguments.
			params = "[]";
		}
		
		SimpleDateFormat format = new SimpleDateFormat("dd:HH:mm:ss--SSS");

		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		ContextUtils.setLocaleToEnv(ctx.getLocale());
		
		// 表达式直接执行.
		try {
			
			long t1 = System.currentTimeMillis();
			logger.info("start invoke at :" + format.format(new Date()));
			
			Object[] scriptParams = (Object[]) JSONUtils.convertJsonToObject(ctx, params, Object[].class);

			Object result = ScriptService.getInstance(ctx).execute(script,
					scriptParams, tx);

			// A null script result is replaced by a map holding success=true, so the caller
			// receives that object instead of a serialized null.
			if (result == null) {
				Map m = new HashMap();
				m.put("success", true);
				result = m;
			}

			String json = JSONUtils.convertObjectToJson(ctx, result);

			long t2 = System.currentTimeMillis();
			logger.info(" cost  " + (t2 - t1) + "ms.");
			logger.info("end invoke at :" + format.format(new Date()));
			
			return json;
		} catch (Throwable e1) {
			// Same unwrapping as executeSQL: a reflective failure is reported by its target
			// exception.
			if (e1 instanceof InvocationTargetException) {
				e1 = ((InvocationTargetException) e1).getTargetException();
			}
			throw new ExceptionUtils(logger).wrapMbosException(e1, ctx);
		}
	}
	
	public String switchOrg(Map<String, String> paramMap)
			throws IOException {
		
		Map m = new HashMap();
		
		String orgid = paramMap.get("orgid");
		orgid = URLDecoder.decode(orgid, "utf-8");
		
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		try
			{
			// getOrgs runs before orgSwitch on the same decoded id; an exception from either is
			// wrapped and rethrown, so success=true is returned only after both complete.
			OrgSwitchFacadeFactory.getLocalInstance(ctx).getOrgs(orgid);
			OrgSwitchFacadeFactory.getLocalInstance(ctx).orgSwitch(orgid);
			m.put("success", true);
			String json="";
			json = JSONUtils.convertObjectToJson(ctx, m);
			return json;
			} 
		catch (Exception e) {

			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
	}
	
	/**
	 * @name:获取指定组织下的直接子组织List
	 * @param paramMap
	 * @return
	 * @throws IOException
	 */
	public String getOrgList(Map<String, String> paramMap)
			throws IOException {
		try {
			getTreeOrg(paramMap);
		} catch (EASBizException e2) {
			e2.printStackTrace();
		} catch (BOSException e2) {
			e2.printStackTrace();
		} catch (ParserException e2) {
			e2.printStackTrace();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		
		// orgtype defaults to 10 and otherwise is parsed as an integer, so a non-numeric value
		// throws NumberFormatException out of this method unwrapped.
		Integer orgtype = new Integer(10);
		if ( (paramMap.get("orgtype")) != null) {
			orgtype = Integer.parseInt(paramMap.get("orgtype"));
		}
		OrgViewType orgViewType = OrgViewType.getEnum(orgtype);
		
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String orgid = paramMap.get("orgid");
		if (orgid != null) {
			orgid = URLDecoder.decode(orgid, "utf-8");
		}
        // An absent or empty orgid falls back to the same fixed root unit id used as RootUnitID in
        // buildNewF7AssistInfo.
        if(StringUtils.isEmpty(orgid)){
        	orgid="00000000-0000-0000-0000-000000000000CCE7AED4";
        }
		//核心代码构造条件
		OrgAssistInfo assistInfo = null;
		try {
			assistInfo = buildNewF7AssistInfo(ctx, orgViewType);
		} catch (BOSException e1) {
			throw new ExceptionUtils(logger).wrapMbosException(e1, ctx);
		}
		CoreBaseInfo info = null;
		// The start unit is loaded as a full org unit info so the facade can use it as the node
		// whose direct children are listed.
		try {
			info = FullOrgUnitFactory.getLocalInstance(ctx).getFullOrgUnitInfo(
					new ObjectUuidPK(orgid));
		} catch (Exception e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
		// 通过facadefactory 获取实例
		try {
			INewOrgF7Facade iNewOrgF7Facade = NewOrgF7FacadeFactory
					.getLocalInstance(ctx);
			//info作为查询起始的节点
			List childNodes = iNewOrgF7Facade.getDirectChildren(assistInfo,
					info);
			
			String json="";
			json = JSONUtils.convertObjectToJson(ctx, childNodes);
			return json;
		} 	
		catch (BOSException e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		} catch (EASBizException e) {
			throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
		}
	
	}
	
	/**
	 * Builds a remote query executor for the given metadata with enum and boolean values
	 * translated and zeros ignored; returns null when the factory yields none, so callers must
	 * check.
	 */
	public IQueryExecutor getQueryExecutor(Context ctx, MetaDataPK metaDataPK) {

		IQueryExecutor queryExecutor = QueryExecutorFactory
				.getRemoteInstanceWithObjectContext(metaDataPK, ctx);
		if (queryExecutor == null)
			return null;
		queryExecutor.option().isAutoTranslateEnum = true;
		queryExecutor.option().isAutoTranslateBoolean = true;
		queryExecutor.option().isAutoIgnoreZero = true;

		return queryExecutor;
		
	}
	
	/**
	 * 构造组织树查询的辅助信息
	 * 
	 * @param orgViewType
	 * @return RootUnitID先硬编码
	 */
	public OrgAssistInfo buildNewF7AssistInfo(Context ctx, OrgViewType orgViewType) throws BOSException
			 {
		
		String orgtypeid = null;
		// Only the first FID matching the view type's value is read; if none matches or the query
		// throws SQLException, which is only printed, the tree id and type stay unset below.
		String sql ="select  fid FID from t_org_tree where ftype="+orgViewType.getValue();
		try 
		{	
			IRowSet rs = DbUtil.executeQuery(ctx,sql);
			if (rs.next()) {
				orgtypeid = rs.getString("FID");

			}

		}
		catch (SQLException e) 
		{			
           e.printStackTrace();
		}
		
		
		OrgAssistInfo assistInfo = new OrgAssistInfo();
		// 树形
		assistInfo.setStructure(true);
		//RootUnitID
		assistInfo.setRootUnitID("00000000-0000-0000-0000-000000000000CCE7AED4");
		// OrgViewType
		assistInfo.setOrgViewType(orgViewType);
		// 一般树型的其他参数
		assistInfo.setCUFilter(false);
		assistInfo.setCUFilterIncludeSub(false);
		if (orgtypeid != null) 
		{
			assistInfo.setTreeID(orgtypeid);
			assistInfo.setTreeType(orgViewType.getValue());
		}
		assistInfo.setNeedAddSealUpFilter(true);
		assistInfo.setNeedAddAssistantFilter(true);
		assistInfo.setNeedAddVirtualFilter(false);
		
		assistInfo.setUserPK(ctx.getCaller());//按当前用户做权限控制
		// The current control unit from ContextUtil becomes the CU id, next to the caller set as
		// user key above.
		assistInfo.setCuID(ContextUtil.getCurrentCtrlUnit(ctx).getId().toString());
		assistInfo.setNeedConsiderFaultTree(true);
		assistInfo.setCapitalSensitiveQuery(false);
		assistInfo.setNeedAddOrgRange(true);
		// The decorator list is passed as the construct parameter in this order, with a null first
		// entry followed by the two filter decorator class names.
		List decorators = new ArrayList();
		decorators.add(null);
		decorators.add("com.dornemex.eas.basedata.org.app.helper.NormalFilter4F7Decorator");
		decorators.add("com.dornemex.eas.basedata.org.app.helper.OrgRangeFilter4F7Decorator");
		assistInfo.setConstructParam(decorators);
		
		return assistInfo;
	}
	
	/**
	 * @name:获取树型的子节点
	 * @param paramMap
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws EASBizException
	 * @throws BOSException
	 * @throws ParserException
	 * @throws SQLException
	 */
	public String getTreeOrg(Map<String, String> paramMap)
			throws UnsupportedEncodingException, EASBizException, BOSException, ParserException, SQLException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String orgid = paramMap.get("orgid");
		if (orgid != null) {
			orgid = URLDecoder.decode(orgid, "utf-8");
		}
		
		// Paging defaults to the first 50 rows; start and length are passed to executeQuery as
		// given, and non-numeric values throw NumberFormatException.
		int start = 0;
		int length = 50;
			
		
		if (paramMap.get("start") != null) {
			start = Integer.parseInt(paramMap.get("start"));
		}
		if (paramMap.get("length") != null) {
			length = Integer.parseInt(paramMap.get("length"));
		}
		
		Integer orgtype = new Integer(10);
		if (paramMap.get("orgtype") != null) {
			orgtype = Integer.parseInt(paramMap.get("orgtype"));
		}
		OrgViewType orgViewType = OrgViewType.getEnum(orgtype);
		
		EntityViewInfo entityViewInfo = getEntityViewExceptTreeFilter(ctx, orgViewType);
		// The tree filter is ANDed onto the seal-up and range filters, so only rows whose id or
		// parent.id equals orgid remain; for orgid X that is X itself plus units directly under
		// it, sorted by longNumber.
		FilterInfo treeFilter=buildTreeNodeFilter(orgid);
		if(treeFilter!=null){
			entityViewInfo.getFilter().mergeFilter(treeFilter, "and");
		}
		SorterItemCollection coll = new SorterItemCollection();
		coll.add(new SorterItemInfo("longNumber"));
		entityViewInfo.setSorter(coll);
		IMetaDataPK queryNewOrgF7QueryPK = new MetaDataPK(
				"com.dornemex.eas.basedata.org.app", "NewOrgF7Query");

		IQueryExecutor exec = QueryExecutorFactory.getLocalInstance(ctx,
				queryNewOrgF7QueryPK);

		// 给查询执行器赋整理好的View
		exec.setObjectView(entityViewInfo);

		// 取出查询结果集合
		IRowSet rowSet = exec.executeQuery(start, length);
		
		List resultlist = new ArrayList();
		// Each row is reduced to a map of id, name, code and longnumber read from the query's
		// UNIT.* and LONGNUMBER columns.
		while (rowSet.next()) {
			String id = rowSet.getString("UNIT.ID");
			String name = rowSet.getString("UNIT.NAME");
			String code = rowSet.getString("UNIT.CODE");
			String longnumber = rowSet.getString("LONGNUMBER");
			Map map = new HashMap();
			map.put("id", id);
			map.put("name", name);
			map.put("code", code);
			map.put("longnumber", longnumber);

			resultlist.add(map);
		}
		String json="";
		json = JSONUtils.convertObjectToJson(ctx, resultlist);
		return json;	
	}
	
	/**
	 * Builds a view whose filter keeps only units not sealed up, via an INNER subquery on the
	 * table the facade names for this view type, and, when the range OQL parses, ANDs in the
	 * caller's org range; with no table name the seal-up filter is left out.
	 */
	protected EntityViewInfo getEntityViewExceptTreeFilter(Context ctx, OrgViewType orgViewType)
			throws BOSException, ParserException, EASBizException {
		EntityViewInfo result = new EntityViewInfo();
		FilterInfo filter = new FilterInfo();
        result.setFilter(filter);
       // 根据不同OrgViewType增加不封存过滤.
		
		String tableName = NewOrgF7FacadeFactory.getLocalInstance(ctx).getTableNameByOrgTypeView(orgViewType);
		if (!StringUtils.isEmpty(tableName)) {
			String sql = "select funitid from " + tableName + " where " + "FIsSealUp" + " = 0";
			FilterItemInfo sealupFilterinfo = new FilterItemInfo("unit." + "id", sql, CompareType.INNER);
			filter.getFilterItems().add(sealupFilterinfo);
		}
		// 增加授权控制
		FilterInfo orgRangeFilter = getOrgRangeFilter(ctx);
		if (orgRangeFilter != null) {
			filter.mergeFilter(orgRangeFilter, "and");
		}
		return result;
		
	}
	/**
	 * Builds a two-item filter masked as #0 or #1, so it matches rows whose id or parent.id equals
	 * orgid; it never returns null.
	 */
	protected FilterInfo buildTreeNodeFilter(String orgid) {
		FilterInfo filter = new FilterInfo();
		filter.getFilterItems().add(new FilterItemInfo("id", orgid));
		filter.getFilterItems().add(new FilterItemInfo("parent.id", orgid));
		filter.setMaskString("#0 or #1");
		return filter;
	}
	
	/**
	 * A ParserException yields null, which getEntityViewExceptTreeFilter treats as no range
	 * restriction.
	 */
	private FilterInfo getOrgRangeFilter(Context ctx) {
		try {
			// 获取授权范围
			return new FilterInfo(getOrgRangeOql(ctx));
		} catch (ParserException e) {
			return null;
		}
	}
	
	/**
	 * Produces the OQL condition UNIT.id in (SELECT FOrgID FROM T_PM_OrgRange WHERE FUserID =
	 * '<caller id>' AND FType = 10), so the range is the org ids recorded for the calling user
	 * with type 10.
	 */
	private String getOrgRangeOql(Context ctx) {
		StringBuffer result = new StringBuffer();

		StringBuffer temp = new StringBuffer();
		String userPK = ctx.getCaller().toString();

		temp.append("SELECT FOrgID")
				.append(" FROM T_PM_OrgRange ")
				.append(" WHERE FUserID = '").append(userPK).append("'")
				.append(" AND FType = ")
				.append(10);
		result.append("UNIT.id in (").append(temp.toString()).append(")");
		return result.toString();
	}

}
