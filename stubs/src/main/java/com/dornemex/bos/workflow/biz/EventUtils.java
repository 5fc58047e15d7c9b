// Stand-in for the ERP host: the submit event of an entity that has processes (T_WFR_PROCDEF by
// FBILLBOSTYPE): one entry on the entity's full name, operation "submit"; none otherwise.
package com.dornemex.bos.workflow.biz;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.metadata.IMetaDataPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class EventUtils {

	public static BizEventMap.EventStructEntry[] getMatchedEventStructEntries(Context ctx, BOSObjectType type,
			IMetaDataPK eventPK) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select e.FFULLNAME from T_MD_ENTITY e where e.FBOSTYPE=? and exists"
				+ " (select 1 from T_WFR_PROCDEF p where p.FBILLBOSTYPE=e.FBOSTYPE)", new Object[] { type.toString() });
		try {
			return rs.next() ? new BizEventMap.EventStructEntry[] { new BizEventMap.EventStructEntry(rs.getString(1), "submit") }
					: new BizEventMap.EventStructEntry[0];
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
