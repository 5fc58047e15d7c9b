// Stand-in for the ERP host: finds the manual activities that follow the given activity instances
// (or the first of a definition). Each entry holds "actDef" and no "subActivities".
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WfProcessDiagram {
	private final Context ctx;
	private ProcessDef lastDef;

	public WfProcessDiagram(Context ctx) {
		this.ctx = ctx;
	}

	public HashMap[] findNextManpownerActivities(ProcessDef def) {
		lastDef = def;
		List<HashMap> l = new ArrayList<HashMap>();
		if (def.getActivitys().size() > 1)
			l.add(entry(def.getActivitys().get(1)));
		return l.toArray(new HashMap[l.size()]);
	}

	public HashMap[] findNextManpownerActivities(String[] actInstIds, int depth) throws BOSException {
		List<HashMap> l = new ArrayList<HashMap>();
		WfStore store = new WfStore(ctx);
		for (String actInstId : actInstIds) {
			IRowSet rs = DbUtil.executeQuery(ctx, "select p.FPROCDEFID, a.FACTDEFID from T_WFR_ACTINST a, T_WFR_PROCINST p"
					+ " where a.FPROCINSTID=p.FPROCINSTID and a.FACTINSTID=?", new Object[] { actInstId });
			try {
				if (!rs.next())
					continue;
				ProcessDef def = store.getProcessDef(rs.getString(1));
				ActivityDef cur = def.getActivity(rs.getString(2));
				for (ActivityDef a : def.getActivitys())
					if (cur != null && a.getSeq() > cur.getSeq()) {
						l.add(entry(a));
						break;
					}
			} catch (SQLException e) {
				throw new BOSException(e);
			}
		}
		return l.toArray(new HashMap[l.size()]);
	}

	/** The start activities of the definition last searched. */
	public ArrayList getStartActivities() {
		ArrayList l = new ArrayList();
		if (lastDef != null && !lastDef.getActivitys().isEmpty())
			l.add(lastDef.getActivitys().get(0));
		return l;
	}

	private static HashMap entry(ActivityDef a) {
		HashMap m = new HashMap();
		m.put("actDef", a);
		return m;
	}
}
