// Stand-in for the ERP host: reads organisation units (T_ORG_BASEUNIT), the posts of persons
// (T_ORG_POSITIONMEMBER, T_ORG_POSITION) and the units a user may work in (T_PM_ORGRANGE).
package com.dornemex.eas.basedata.org;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrgUnits {
	private static final String COLUMNS = "FID, FNUMBER, FNAME_L2, FLONGNUMBER, FISASSISTANTORG";

	static <T extends OrgUnitInfo> T fill(IRowSet rs, T info) throws SQLException {
		info.setId(BOSUuid.read(rs.getString("FID")));
		info.setNumber(rs.getString("FNUMBER"));
		info.setName(rs.getString("FNAME_L2"));
		info.setLongNumber(rs.getString("FLONGNUMBER"));
		if (info instanceof CompanyOrgUnitInfo)
			((CompanyOrgUnitInfo) info).setIsAssistantOrg(rs.getInt("FISASSISTANTORG") == 1);
		return info;
	}

	/** The unit of the id as a value of the given class; not found throws. */
	public static <T extends OrgUnitInfo> T get(Context ctx, String id, Class<T> type) throws BOSException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select " + COLUMNS + " from T_ORG_BASEUNIT where FID = ?", new Object[] { id });
			if (!rs.next())
				throw new ObjectNotFoundException("no organisation unit " + id);
			return fill(rs, type.newInstance());
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} catch (ReflectiveOperationException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	/** Whether the unit has the role. */
	public static boolean hasRole(Context ctx, String id, OrgType role) throws BOSException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select " + role.getRoleColumn() + " from T_ORG_BASEUNIT where FID = ?", new Object[] { id });
			return rs.next() && rs.getInt(1) == 1;
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	/** The direct children of a unit that have the role of the view and are not sealed up, by long number. */
	public static List<OrgUnitInfo> children(Context ctx, String parentId, OrgType role) throws BOSException {
		List<OrgUnitInfo> list = new ArrayList<OrgUnitInfo>();
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select " + COLUMNS + " from T_ORG_BASEUNIT where FPARENTID = ? and FISOUSEALUP = 0"
					+ (role == null ? "" : " and " + role.getRoleColumn() + " = 1") + " order by FLONGNUMBER", new Object[] { parentId });
			while (rs.next())
				list.add(fill(rs, new FullOrgUnitInfo()));
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return list;
	}

	/** The units a user may work in with the role of the range type (10 control units, 20 departments). */
	public static boolean inRange(Context ctx, String userId, String orgId, int rangeType) throws BOSException {
		try {
			return DbUtil.executeQuery(ctx, "select FID from T_PM_ORGRANGE where FUSERID = ? and FORGID = ? and FTYPE = ?",
					new Object[] { userId, orgId, rangeType }).next();
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
