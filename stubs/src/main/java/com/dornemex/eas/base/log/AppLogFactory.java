// Stand-in for the ERP host: the business operation log, rows of T_LOG_APP (status 0 begun, 1 ended).
package com.dornemex.eas.base.log;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.util.BOSObjectType;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.eas.util.app.DbUtil;

import java.sql.Timestamp;

public class AppLogFactory {

	public static IAppLog getLocalInstance(final Context ctx) {
		return new IAppLog() {
			public IObjectPK writeLog(String opName, BOSObjectType bosType, String orgId, String opObject,
					String itemName) throws BOSException {
				return writeLog(opName, bosType, orgId, opObject, itemName, null, opObject);
			}

			public IObjectPK writeLog(String opName, BOSObjectType bosType, String orgId, String opObject,
					String itemName, String companyId, String description) throws BOSException {
				String id = WfStore.newId("APPLOG");
				DbUtil.execute(ctx, "insert into T_LOG_APP (FID, FOPNAME, FBOSTYPE, FOBJECT, FITEMNAME, FCOMPANYID,"
						+ " FDESCRIPTION, FUSERID, FTIME, FSTATUS) values (?,?,?,?,?,?,?,?,?,0)", new Object[] {
						id, opName, bosType.toString(), opObject, itemName, companyId, description,
						ctx.getCaller() == null ? null : ctx.getCaller().toString(),
						new Timestamp(System.currentTimeMillis()) });
				return new ObjectUuidPK(id);
			}

			public void upateLogStatus(IObjectPK logPk) throws BOSException {
				DbUtil.execute(ctx, "update T_LOG_APP set FSTATUS=1 where FID=?", new Object[] { logPk.toString() });
			}
		};
	}
}
