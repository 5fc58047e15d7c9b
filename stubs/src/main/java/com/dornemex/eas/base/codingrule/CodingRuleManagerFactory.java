// Stand-in for the ERP host: the coding rule service. A rule (T_BAS_CODINGRULE) of a BOS type gives a prefix and
// a serial of a fixed length; each number drawn moves the serial on by one.
package com.dornemex.eas.base.codingrule;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class CodingRuleManagerFactory {
	public static ICodingRuleManager getLocalInstance(final Context ctx) {
		return new ICodingRuleManager() {
			public synchronized String getNumber(IObjectValue value, String orgId) throws BOSException {
				String type = value.getBOSType() == null ? null : value.getBOSType().toString();
				IRowSet rs = DbUtil.executeQuery(ctx, "select FPREFIX, FLENGTH, FSERIAL from T_BAS_CODINGRULE where FBOSTYPE = ?", new Object[] { type });
				try {
					if (!rs.next())
						throw new BOSException("no coding rule for " + type);
					int serial = rs.getInt("FSERIAL") + 1;
					DbUtil.execute(ctx, "update T_BAS_CODINGRULE set FSERIAL = ? where FBOSTYPE = ?", new Object[] { serial, type });
					StringBuilder s = new StringBuilder(String.valueOf(serial));
					while (s.length() < rs.getInt("FLENGTH"))
						s.insert(0, '0');
					return rs.getString("FPREFIX") + s;
				} catch (SQLException e) {
					throw new BOSException(e.getMessage(), e);
				}
			}
		};
	}
}
