// Stand-in for the ERP host: the person service over T_BD_PERSON; a person's primary post is the row of
// T_ORG_POSITIONMEMBER with FISPRIMARY = 1, its department the administrative unit of that position.
package com.dornemex.eas.basedata.person;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.basedata.org.AdminOrgUnitFactory;
import com.dornemex.eas.basedata.org.AdminOrgUnitInfo;
import com.dornemex.eas.basedata.org.PositionInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class Person implements IPerson {
	private final Context ctx;

	public Person(Context ctx) {
		this.ctx = ctx;
	}

	private IRowSet query(String sql, String id) throws BOSException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, sql, new Object[] { id });
			if (!rs.next())
				throw new ObjectNotFoundException("nothing found for " + id);
			return rs;
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	public PersonInfo getPersonInfo(IObjectPK pk) throws BOSException {
		IRowSet rs = query("select FID, FNUMBER, FNAME_L2 from T_BD_PERSON where FID = ?", pk.toString());
		PersonInfo p = new PersonInfo();
		try {
			p.setId(BOSUuid.read(rs.getString("FID")));
			p.setNumber(rs.getString("FNUMBER"));
			p.setName(rs.getString("FNAME_L2"));
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return p;
	}

	private IRowSet primaryPost(BOSUuid personId) throws BOSException {
		return query("select p.FID, p.FNUMBER, p.FNAME_L2, p.FADMINORGUNITID from T_ORG_POSITIONMEMBER m"
				+ " inner join T_ORG_POSITION p on p.FID = m.FPOSITIONID where m.FPERSONID = ? and m.FISPRIMARY = 1", personId.toString());
	}

	public PositionInfo getPrimaryPosition(BOSUuid personId) throws BOSException {
		IRowSet rs = primaryPost(personId);
		PositionInfo p = new PositionInfo();
		try {
			p.setId(BOSUuid.read(rs.getString("FID")));
			p.setNumber(rs.getString("FNUMBER"));
			p.setName(rs.getString("FNAME_L2"));
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return p;
	}

	public AdminOrgUnitInfo getPrimaryAdminOrgUnit(BOSUuid personId) throws BOSException {
		try {
			return (AdminOrgUnitInfo) AdminOrgUnitFactory.getLocalInstance(ctx)
					.getAdminOrgUnitInfo(new ObjectUuidPK(primaryPost(personId).getString("FADMINORGUNITID")));
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		} catch (com.dornemex.eas.common.EASBizException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
