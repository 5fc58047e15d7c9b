// Stand-in for the ERP host: draws a process instance's diagram (PNG): a frame, green while the
// process runs and grey once it ended, with its name and state (T_WFR_PROCINST) and its activities
// in a row, the running ones green; getActBounds gives each activity's box, its handlers and the
// running activities.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.WfStore;
import com.dornemex.bos.workflow.define.ActivityDef;
import com.dornemex.bos.workflow.define.ProcessDef;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class WfProcDiagramEncoder {
	private static final int W = 140, H = 40, GAP = 20, TOP = 40;
	private final String procInstId;
	private final Context ctx;

	public WfProcDiagramEncoder(String procInstId, Context ctx) {
		this.procInstId = procInstId;
		this.ctx = ctx;
	}

	/** Box of each activity by its id; "{performer}" the handlers of each activity, "{openActDefs}" the running ones. */
	public Map getActBounds() throws BOSException {
		WfStore store = new WfStore(ctx);
		ProcessInstInfo p = store.getProcessInstInfo(procInstId);
		ProcessDef def = p.getProcDefId() == null ? null : store.getProcessDef(p.getProcDefId());
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, List<String>> performers = new HashMap<String, List<String>>();
		Set<String> open = new HashSet<String>();
		int x = 20;
		for (ActivityDef a : def == null ? new ArrayList<ActivityDef>() : def.getActivitys()) {
			map.put(a.getID(), new Rectangle(x, TOP, W, H));
			performers.put(a.getID(), new ArrayList<String>());
			x += W + GAP;
		}
		IRowSet rs = DbUtil.executeQuery(ctx, "select FACTDEFID, FPERSONUSERNAME_L2, 1 from T_WFR_ASSIGN where FPROCINSTID=?"
				+ " union all select FACTDEFID, FPERSONUSERNAME_L2, 0 from T_WFR_ASSIGNDETAIL where FPROCINSTID=?",
				new Object[] { procInstId, procInstId });
		try {
			while (rs.next()) {
				List<String> l = performers.get(rs.getString(1));
				if (l != null && !l.contains(rs.getString(2)))
					l.add(rs.getString(2));
				if (rs.getInt(3) == 1)
					open.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		map.put("{performer}", performers);
		map.put("{openActDefs}", open);
		map.put("{appendedActs}", new ArrayList<String>());
		return map;
	}

	public void outputImage(OutputStream out, boolean png) throws BOSException, IOException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FPROCDEFNAME, FSTATE from T_WFR_PROCINST where FPROCINSTID=?",
				new Object[] { procInstId });
		String name, state;
		try {
			if (!rs.next())
				throw new BOSException("no process instance " + procInstId);
			name = rs.getString(1);
			state = rs.getString(2);
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		Map bounds = getActBounds();
		Set open = (Set) bounds.get("{openActDefs}");
		int width = 320;
		for (Object v : bounds.values())
			if (v instanceof Rectangle)
				width = Math.max(width, ((Rectangle) v).x + W + 20);
		BufferedImage img = new BufferedImage(width, TOP + H + 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(WfStore.RUNNING.equals(state) ? Color.GREEN.darker() : Color.GRAY);
		g.drawRoundRect(10, 10, width - 20, TOP + H, 12, 12);
		g.drawString(name + " [" + state + "]", 20, 30);
		for (Object k : bounds.keySet()) {
			Object v = bounds.get(k);
			if (!(v instanceof Rectangle))
				continue;
			Rectangle r = (Rectangle) v;
			g.setColor(open.contains(k) ? Color.GREEN.darker() : Color.GRAY);
			g.drawRoundRect(r.x, r.y, r.width, r.height, 12, 12);
			g.drawString(String.valueOf(k), r.x + 6, r.y + 28);
		}
		g.dispose();
		ImageIO.write(img, png ? "png" : "jpg", out);
	}

	public byte[] getImageBytes() throws BOSException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			outputImage(out, true);
		} catch (IOException e) {
			throw new BOSException(e);
		}
		return out.toByteArray();
	}
}
