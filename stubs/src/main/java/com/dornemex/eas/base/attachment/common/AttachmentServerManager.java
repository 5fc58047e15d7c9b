// Stand-in for the ERP host: the attachment file server; the file is the FFILE of T_BAS_ATTACHMENT.
package com.dornemex.eas.base.attachment.common;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.Blob;
import java.sql.SQLException;

public class AttachmentServerManager {
	private final Context ctx;

	AttachmentServerManager(Context ctx) {
		this.ctx = ctx;
	}

	public byte[] download(String id) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FFILE from T_BAS_ATTACHMENT where FID=?", new Object[] { id });
		try {
			if (!rs.next())
				return null;
			Blob b = rs.getBlob(1);
			return b == null ? null : b.getBytes(1, (int) b.length());
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
