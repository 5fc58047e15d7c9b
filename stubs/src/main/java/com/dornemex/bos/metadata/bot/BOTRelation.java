// Stand-in for the ERP host: push-down relations are rows of T_BOT_RELATION; a view's filter conditions (all of
// them, joined by AND) name the properties srcObjectID, destObjectID, srcEntityID, destEntityID, botMappingID,
// compared by = or IN (a comma-separated list).
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.entity.EntityViewInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.metadata.query.util.CompareType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BOTRelation implements IBOTRelation {
	private static final List<String> COLUMNS = Arrays.asList("srcObjectID", "destObjectID", "srcEntityID", "destEntityID", "botMappingID");
	private final Context ctx;

	public BOTRelation(Context ctx) {
		this.ctx = ctx;
	}

	public BOTRelationCollection getCollection(EntityViewInfo view) throws BOSException {
		StringBuilder where = new StringBuilder("1 = 1");
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; view.getFilter() != null && i < view.getFilter().getFilterItems().size(); i++) {
			FilterItemInfo item = view.getFilter().getFilterItems().get(i);
			if (!COLUMNS.contains(item.getPropertyName()))
				throw new BOSException("unknown relation property " + item.getPropertyName());
			where.append(" and F").append(item.getPropertyName().toUpperCase());
			if (item.getCompareType() == CompareType.INCLUDE) {
				String[] values = String.valueOf(item.getCompareValue()).split(",");
				where.append(" in (");
				for (int j = 0; j < values.length; j++) {
					where.append(j == 0 ? "?" : ", ?");
					params.add(values[j].trim());
				}
				where.append(")");
			} else {
				where.append(" = ?");
				params.add(String.valueOf(item.getCompareValue()));
			}
		}
		BOTRelationCollection c = new BOTRelationCollection();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FSRCOBJECTID, FDESTOBJECTID from T_BOT_RELATION where " + where, params.toArray());
			while (rs.next()) {
				BOTRelationInfo r = new BOTRelationInfo();
				r.put("id", rs.getString(1));
				r.put("srcObjectID", rs.getString(2));
				r.put("destObjectID", rs.getString(3));
				c.addObject(r);
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return c;
	}
}
