// Stand-in for the ERP host: the workflow enactment service, over the process instances of a bill
// in T_WFR_PROCINST (the running one holds the bill).
package com.dornemex.bos.workflow.service.ormrpc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EnactmentServiceFactory {
	public static final String RUNNING = "open.running";

	public static IEnactmentService createEnactService(final Context ctx) {
		return new IEnactmentService() {
			public ProcessInstInfo[] getProcessInstanceByHoldedObjectId(String billId) throws BOSException {
				return find(ctx, " and FSTATE='" + RUNNING + "'", billId);
			}

			public ProcessInstInfo[] getAllProcessInstancesByBizobjId(String billId) throws BOSException {
				return find(ctx, "", billId);
			}
		};
	}

	static ProcessInstInfo[] find(Context ctx, String where, String billId) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FPROCINSTID, FPROCDEFNAME, FSTATE from T_WFR_PROCINST"
				+ " where FBIZOBJID=?" + where + " order by FCREATEDTIME desc", new Object[] { billId });
		List<ProcessInstInfo> list = new ArrayList<ProcessInstInfo>();
		try {
			while (rs.next())
				list.add(new ProcessInstInfo(rs.getString(1), rs.getString(2), rs.getString(3)));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return list.toArray(new ProcessInstInfo[list.size()]);
	}

	public interface IEnactmentService {
		public ProcessInstInfo[] getProcessInstanceByHoldedObjectId(String billId) throws BOSException;

		public ProcessInstInfo[] getAllProcessInstancesByBizobjId(String billId) throws BOSException;
	}
}
