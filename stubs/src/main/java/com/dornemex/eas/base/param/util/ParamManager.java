// Stand-in for the ERP host: system parameters by number (T_BAS_PARAM); null when not set.
package com.dornemex.eas.base.param.util;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ParamManager {

	public static String getParamValue(Context ctx, Object orgUnitPK, String number) throws BOSException {
		try (Connection cn = EJBFactory.getConnection(ctx);
				PreparedStatement ps = cn.prepareStatement("select FVALUE from T_BAS_PARAM where FNUMBER=?")) {
			ps.setString(1, number);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
