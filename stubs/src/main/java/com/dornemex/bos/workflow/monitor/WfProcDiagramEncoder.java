// Stand-in for the ERP host: draws a process instance's diagram (PNG): the process and its state,
// read from T_WFR_PROCINST.
package com.dornemex.bos.workflow.monitor;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class WfProcDiagramEncoder {
	private final String procInstId;
	private final Context ctx;

	public WfProcDiagramEncoder(String procInstId, Context ctx) {
		this.procInstId = procInstId;
		this.ctx = ctx;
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
		} catch (java.sql.SQLException e) {
			throw new BOSException(e);
		}
		BufferedImage img = new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 320, 80);
		g.setColor(EnactmentServiceFactory.RUNNING.equals(state) ? Color.GREEN.darker() : Color.GRAY);
		g.drawRoundRect(10, 10, 300, 60, 12, 12);
		g.drawString(name + " [" + state + "]", 20, 45);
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
