// Stand-in for the ERP host: what the context of a session knows: its user (with person) and its current unit of
// each organisation role. Sign-in fills them from the user's row and default unit (T_PM_USER.FDEFORGUNITID);
// switching the organisation replaces the units.
package com.dornemex.eas.util.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.sql.DbType;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.permission.UserInfo;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.CompanyOrgUnitInfo;
import com.dornemex.eas.basedata.org.CtrlUnitInfo;
import com.dornemex.eas.basedata.org.OrgSwitchFacadeFactory;
import com.dornemex.eas.basedata.org.OrgType;
import com.dornemex.eas.basedata.org.OrgUnitInfo;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.Map;

public class ContextUtil {
	public static final String USER = "UserInfo";

	/** Puts the user and the units of the user's default unit into the context of a sign-in. */
	public static void load(Context ctx) throws BOSException {
		if (ctx.getCaller() == null)
			return;
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNUMBER, FNAME_L2, FPERSONID, FDEFORGUNITID from T_PM_USER where FID = ?",
					new Object[] { ctx.getCaller().toString() });
			if (!rs.next())
				return;
			UserInfo user = new UserInfo();
			user.setId(BOSUuid.read(rs.getString("FID")));
			user.setNumber(rs.getString("FNUMBER"));
			user.setName(rs.getString("FNAME_L2"));
			if (rs.getString("FPERSONID") != null)
				user.setPerson(PersonFactory.getLocalInstance(ctx).getPersonInfo(new com.dornemex.bos.dao.ormapping.ObjectUuidPK(rs.getString("FPERSONID"))));
			ctx.put(USER, user);
			String org = rs.getString("FDEFORGUNITID");
			if (org != null)
				for (Map.Entry e : ((Map<?, ?>) OrgSwitchFacadeFactory.getLocalInstance(ctx).getOrgs(org)).entrySet())
					ctx.put(e.getKey(), e.getValue());
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} catch (com.dornemex.eas.common.EASBizException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	/** The value class of the units of a role. */
	public static Class<? extends OrgUnitInfo> valueClass(OrgType role) {
		return role == OrgType.ControlUnit ? CtrlUnitInfo.class : role == OrgType.Company ? CompanyOrgUnitInfo.class
				: role == OrgType.Admin ? AdminOrgUnitInfo.class : OrgUnitInfo.class;
	}

	public static UserInfo getCurrentUserInfo(Context ctx) {
		if (ctx.get(USER) == null) {
			try {
				load(ctx);
			} catch (BOSException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return (UserInfo) ctx.get(USER);
	}

	public static OrgUnitInfo getCurrentOrgUnit(Context ctx) {
		return getCurrentCtrlUnit(ctx);
	}

	public static CtrlUnitInfo getCurrentCtrlUnit(Context ctx) {
		return (CtrlUnitInfo) ctx.get(OrgType.ControlUnit);
	}

	public static CompanyOrgUnitInfo getCurrentFIUnit(Context ctx) {
		return (CompanyOrgUnitInfo) ctx.get(OrgType.Company);
	}

	public static AdminOrgUnitInfo getCurrentAdminUnit(Context ctx) {
		return (AdminOrgUnitInfo) ctx.get(OrgType.Admin);
	}

	public static OrgUnitInfo getCurrentSaleUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.Sale);
	}

	public static OrgUnitInfo getCurrentPurchaseUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.Purchase);
	}

	public static OrgUnitInfo getCurrentStorageUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.Storage);
	}

	public static OrgUnitInfo getCurrentCostUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.CostCenter);
	}

	public static OrgUnitInfo getCurrentProfitUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.ProfitCenter);
	}

	public static OrgUnitInfo getCurrentHRUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.HRO);
	}

	public static OrgUnitInfo getCurrentTransportUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.Transport);
	}

	public static OrgUnitInfo getCurrentQualityUnit(Context ctx) {
		return (OrgUnitInfo) ctx.get(OrgType.Quality);
	}

	/** The host database is H2 in SQL Server mode. */
	public static int getDbType(Context ctx) {
		return DbType.MSSQL;
	}
}
