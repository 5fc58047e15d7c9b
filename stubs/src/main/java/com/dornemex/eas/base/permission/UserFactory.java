// Stand-in for the ERP host: the users of T_PM_USER, with their person.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.basedata.person.PersonFactory;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class UserFactory {
	private final Context ctx;

	private UserFactory(Context ctx) {
		this.ctx = ctx;
	}

	public static UserFactory getLocalInstance(Context ctx) {
		return new UserFactory(ctx);
	}

	private UserInfo find(String column, Object value) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNAME_L2, FNUMBER, FPERSONID from T_PM_USER where " + column
				+ "=?", new Object[] { value });
		try {
			if (!rs.next())
				return null;
			UserInfo u = new UserInfo();
			u.setId(BOSUuid.read(rs.getString(1)));
			u.setName(rs.getString(2));
			u.setNumber(rs.getString(3));
			if (rs.getString(4) != null)
				u.setPerson(PersonFactory.getLocalInstance(ctx).getPerson(rs.getString(4)));
			return u;
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}

	/** The user with the number (sign-in name); null when there is none. */
	public UserInfo getUser(String number) throws BOSException, EASBizException {
		return find("FNUMBER", number);
	}

	public UserInfo getUserByID(Object id) throws BOSException, EASBizException {
		return find("FID", String.valueOf(id));
	}

	public UserInfo getUserInfo(IObjectPK pk) throws BOSException, EASBizException {
		UserInfo u = find("FID", pk.toString());
		if (u == null)
			throw new BOSException("no user " + pk);
		return u;
	}
}
