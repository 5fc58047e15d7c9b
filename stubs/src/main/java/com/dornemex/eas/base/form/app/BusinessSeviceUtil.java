// Stand-in for the ERP host: business service helpers of forms: whether another bill of the type has the number.
package com.dornemex.eas.base.form.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.entity.EntityObjectInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class BusinessSeviceUtil {
	public static boolean isExistsSameNumber(Context ctx, IObjectValue value) throws BOSException {
		EntityObjectInfo e = MetaDataLoaderFactory.getMetaDataLoader(ctx).getEntity(value.getBOSType());
		IRowSet rs = DbUtil.executeQuery(ctx, "select count(*) from " + e.getTable() + " where "
				+ e.getPropertyByName("number").getMappingField().getName() + " = ? and "
				+ e.getPropertyByName("id").getMappingField().getName() + " <> ?",
				new Object[] { value.get("number"), String.valueOf(value.get("id")) });
		try {
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException ex) {
			throw new BOSException(ex.getMessage(), ex);
		}
	}
}
