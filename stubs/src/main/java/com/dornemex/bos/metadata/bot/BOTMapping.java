// Stand-in for the ERP host: push-down mappings are rows of T_BOT_MAPPING (source and target BOS types, name,
// alias, rules, filters, settings); a bill type's aliases are those of its entity metadata.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.bos.metadata.entity.SelectorItemCollection;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class BOTMapping implements IBOTMapping {
	private final Context ctx;

	public BOTMapping(Context ctx) {
		this.ctx = ctx;
	}

	private BOTMappingCollection find(String where, Object... params) throws BOSException {
		BOTMappingCollection c = new BOTMappingCollection();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNAME, FALIAS, FSRCTYPE, FDESTTYPE, FISTEMPSAVE, FEXTCONFIG, FFILTER, FDATAFILTER, FRULES"
					+ " from T_BOT_MAPPING where " + where + " order by FID", params);
			while (rs.next()) {
				BOTMappingInfo m = new BOTMappingInfo();
				m.put("id", com.dornemex.bos.util.BOSUuid.read(rs.getString("FID")));
				m.put("name", rs.getString("FNAME"));
				m.put("alias", rs.getString("FALIAS"));
				m.put("srcEntityName", entity(rs.getString("FSRCTYPE")).getFullName());
				m.put("destEntityName", entity(rs.getString("FDESTTYPE")).getFullName());
				m.put("isTempSave", rs.getInt("FISTEMPSAVE"));
				m.put("extConfig", rs.getString("FEXTCONFIG"));
				m.put("extRule", new BOTMappingInfo.ExtRule(rs.getString("FFILTER"), rs.getString("FDATAFILTER")));
				m.put("rules", rs.getString("FRULES"));
				c.add(m);
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return c;
	}

	private static EntityObjectInfo entity(String type) throws BOSException {
		EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(null).getEntity(BOSObjectType.create(type));
		if (e == null)
			throw new BOSException("no entity " + type);
		return e;
	}

	public BOTMappingInfo getMappingInfoByPK(IObjectPK pk) throws BOSException {
		BOTMappingCollection c = find("FID = ?", String.valueOf(pk));
		if (c.size() == 0)
			throw new BOSException("no push-down mapping " + pk);
		return c.get(0);
	}

	/** The other types ("types|aliases") of the mappings whose column is the type. */
	private String types(String column, String other, String type) throws BOSException {
		StringBuilder types = new StringBuilder(), aliases = new StringBuilder();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select distinct " + other + " from T_BOT_MAPPING where " + column + " = ? order by " + other, new Object[] { type });
			while (rs.next()) {
				types.append(types.length() == 0 ? "" : ",").append(rs.getString(1));
				aliases.append(aliases.length() == 0 ? "" : ",").append(entity(rs.getString(1)).getAlias());
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return types.length() == 0 ? "" : types + "|" + aliases;
	}

	public String getTargetBillTypeList(String srcType) throws BOSException {
		return types("FSRCTYPE", "FDESTTYPE", srcType);
	}

	public String getSourceBillTypeListAndAlias(String destType) throws BOSException {
		return types("FDESTTYPE", "FSRCTYPE", destType);
	}

	public BOTMappingCollection getMappingCollectionForSelect(String srcType, String destType, DefineSysEnum sys) throws BOSException {
		return find("FSRCTYPE = ? and FDESTTYPE = ?", srcType, destType);
	}

	public BOTMappingCollection getMappingCollectionForSelectUseRuleFilter(String srcType, String destType, DefineSysEnum sys, Map params,
			String[] srcBillIds, Object context, List entryIds, SelectorItemCollection selector) throws BOSException {
		return getMappingCollectionForSelect(srcType, destType, sys);
	}
}
