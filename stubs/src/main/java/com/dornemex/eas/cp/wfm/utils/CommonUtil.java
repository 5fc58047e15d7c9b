// Stand-in for the ERP host: loads a form bill: the head row of the table of the form entity of its
// BOS type (T_BAS_FORMENTITY, FBillHead), column names as keys.
package com.dornemex.eas.cp.wfm.utils;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.framework.CoreBaseInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class CommonUtil {

	/** The head table of a form bill's BOS type; null when no form has the type. */
	public static String headTable(Context ctx, String billId) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FTABLENAME from T_BAS_FORMENTITY where FKEY='FBillHead' and FBOSTYPE=?",
				new Object[] { BOSUuid.read(billId).getType().toString() });
		try {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	public static IObjectValue loadObjectValue(Context ctx, String billId) throws BOSException {
		String table = headTable(ctx, billId);
		if (table == null)
			throw new BOSException("no form bill " + billId);
		IRowSet rs = DbUtil.executeQuery(ctx, "select * from " + table + " where FID=?", new Object[] { billId });
		CoreBaseInfo value = new CoreBaseInfo();
		try {
			if (!rs.next())
				throw new BOSException("no form bill " + billId);
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				value.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return value;
	}
}
