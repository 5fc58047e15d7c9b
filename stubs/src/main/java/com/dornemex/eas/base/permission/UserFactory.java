// Stand-in for the ERP host: the user service.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class UserFactory {
	public static IUser getLocalInstance(final Context ctx) {
		return new IUser() {
			public UserInfo getUserByID(IObjectPK pk) throws BOSException {
				return find(ctx, "FID", pk.toString());
			}

			public UserInfo getUserInfo(IObjectPK pk) throws BOSException {
				return find(ctx, "FID", pk.toString());
			}

			public UserInfo getUser(String number) throws BOSException {
				return find(ctx, "FNUMBER", number);
			}
		};
	}

	private static UserInfo find(Context ctx, String column, String value) throws BOSException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNUMBER, FNAME_L2, FPERSONID from T_PM_USER where " + column + " = ?", new Object[] { value });
			if (!rs.next())
				throw new ObjectNotFoundException("no user " + value);
			UserInfo u = new UserInfo();
			u.setId(BOSUuid.read(rs.getString("FID")));
			u.setNumber(rs.getString("FNUMBER"));
			u.setName(rs.getString("FNAME_L2"));
			if (rs.getString("FPERSONID") != null)
				u.setPerson(new com.dornemex.eas.basedata.person.Person(ctx)
						.getPersonInfo(new com.dornemex.bos.dao.ormapping.ObjectUuidPK(rs.getString("FPERSONID"))));
			return u;
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
