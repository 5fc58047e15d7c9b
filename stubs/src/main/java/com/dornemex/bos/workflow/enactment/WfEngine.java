// Stand-in for the ERP host: the workflow engine's stores; the process store gives the processes
// bound to a business function (the entity of that full name, T_WFR_PROCDEF by FBILLBOSTYPE).
package com.dornemex.bos.workflow.enactment;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.biz.BizProcInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WfEngine {
	private final Context ctx;

	private WfEngine(Context ctx) {
		this.ctx = ctx;
	}

	public static WfEngine getEngine(Context ctx) {
		return new WfEngine(ctx);
	}

	public StoreManager getStoreManager() {
		return new StoreManager();
	}

	public class StoreManager {
		public ProcessStorer getProcessStorer() {
			return new ProcessStorer();
		}
	}

	public class ProcessStorer {
		/** Operation name to the processes (BizProcInfo) of the function's entity. */
		public Map getBizProcRelationMap(String function, String bizPackage, String operation) throws BOSException {
			IRowSet rs = DbUtil.executeQuery(ctx, "select p.FPROCDEFID from T_WFR_PROCDEF p, T_MD_ENTITY e"
					+ " where p.FBILLBOSTYPE=e.FBOSTYPE and e.FFULLNAME=? order by p.FPROCDEFID",
					new Object[] { bizPackage + "." + function });
			ArrayList<BizProcInfo> list = new ArrayList<BizProcInfo>();
			try {
				while (rs.next())
					list.add(new BizProcInfo(rs.getString(1)));
			} catch (SQLException e) {
				throw new BOSException(e);
			}
			Map<String, ArrayList<BizProcInfo>> map = new HashMap<String, ArrayList<BizProcInfo>>();
			if (!list.isEmpty())
				map.put(operation, list);
			return map;
		}
	}
}
