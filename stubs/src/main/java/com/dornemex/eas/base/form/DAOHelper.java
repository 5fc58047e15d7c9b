// Stand-in for the ERP host: the data access of host objects: the keys of the objects of a type
// whose properties equal the filter's values (table and columns from T_MD_ENTITY, T_MD_PROPERTY).
package com.dornemex.eas.base.form;

import com.dornemex.bos.Context;
import com.dornemex.bos.dao.DataAccessException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.metadata.entity.FilterInfo;
import com.dornemex.bos.metadata.entity.FilterItemInfo;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.util.ArrayList;
import java.util.List;

public class DAOHelper {

	public static DAOHelper getDAO() {
		return new DAOHelper();
	}

	/**
	 * The sorter argument is ignored here, so keys come back in whatever order the database gives,
	 * unlike the host's DAO, which orders them by the sorter.
	 */
	public IObjectPK[] getPKList(Context ctx, BOSObjectType type, FilterInfo filter, Object sorter) throws DataAccessException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FTABLE from T_MD_ENTITY where FBOSTYPE=?", new Object[] { type.toString() });
			if (!rs.next())
				throw new DataAccessException(new IllegalArgumentException("no entity " + type));
			StringBuilder sql = new StringBuilder("select FID from ").append(rs.getString(1)).append(" where 1=1");
			List<Object> params = new ArrayList<Object>();
			for (int i = 0; i < filter.getFilterItems().size(); i++) {
				FilterItemInfo item = filter.getFilterItems().get(i);
				IRowSet col = DbUtil.executeQuery(ctx, "select FCOLUMN from T_MD_PROPERTY where FBOSTYPE=? and FNAME=?",
						new Object[] { type.toString(), item.getPropertyName() });
				if (!col.next())
					throw new DataAccessException(new IllegalArgumentException("no property " + item.getPropertyName()));
				sql.append(" and ").append(col.getString(1)).append("=?");
				params.add(item.getCompareValue());
			}
			rs = DbUtil.executeQuery(ctx, sql.toString(), params.toArray());
			List<IObjectPK> pks = new ArrayList<IObjectPK>();
			while (rs.next())
				pks.add(new ObjectUuidPK(rs.getString(1)));
			return pks.toArray(new IObjectPK[pks.size()]);
		} catch (DataAccessException e) {
			throw e;
		} catch (Exception e) {
			throw new DataAccessException(e);
		}
	}
}
