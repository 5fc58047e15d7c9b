// Stand-in for the ERP host (HR): calls a service of the host by name. Known here: getLightAppPermissionService,
// the users (id, number, name) granted the function permission named by "lightAysName" in any unit.
package com.dornemex.shr.base.syssetting.app.osf;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OSFAppUtil {
	public static Object callService(Context ctx, String service, Map params) throws BOSException {
		if (!"getLightAppPermissionService".equals(service))
			throw new BOSException("no service " + service);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select distinct u.FID, u.FNUMBER, u.FNAME_L2 from T_PM_USER u inner join T_PM_USERORGPERM g on g.FOWNER = u.FID"
					+ " inner join T_PM_PERMITEM i on i.FID = g.FPERMITEMID where i.FNUMBER = ? order by u.FNUMBER", new Object[] { params.get("lightAysName") });
			while (rs.next()) {
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				user.put("id", rs.getString(1));
				user.put("number", rs.getString(2));
				user.put("name", rs.getString(3));
				users.add(user);
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return users;
	}
}
