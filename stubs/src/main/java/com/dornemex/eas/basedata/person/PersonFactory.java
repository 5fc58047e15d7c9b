// Stand-in for the ERP host: the persons of T_BD_PERSON.
package com.dornemex.eas.basedata.person;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class PersonFactory {
	private final Context ctx;

	private PersonFactory(Context ctx) {
		this.ctx = ctx;
	}

	public static PersonFactory getLocalInstance(Context ctx) {
		return new PersonFactory(ctx);
	}

	/** The person with the id; null when there is none or the id is not an object id. */
	public PersonInfo getPerson(String id) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FNAME_L2, FNUMBER, FCELL from T_BD_PERSON where FID=?",
				new Object[] { id });
		try {
			if (!rs.next())
				return null;
			PersonInfo p = new PersonInfo();
			p.setId(BOSUuid.read(rs.getString(1)));
			p.setName(rs.getString(2));
			p.setNumber(rs.getString(3));
			p.setCell(rs.getString(4));
			return p;
		} catch (SQLException e) {
			throw new BOSException(e);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public PersonInfo getPersonInfo(IObjectPK pk) throws BOSException, EASBizException {
		PersonInfo p = getPerson(pk.toString());
		if (p == null)
			throw new BOSException("no person " + pk);
		return p;
	}
}
