// Stand-in for the ERP host: the links of business objects to their attachments (T_BAS_BOATTCHASSO). Removing
// the last link of an attachment removes the attachment too.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.framework.ejb.EJBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BoAttchAsso implements IBoAttchAsso {
	public static final String TYPE = "8BA0F4F3";
	private final Context ctx;

	public BoAttchAsso(Context ctx) {
		this.ctx = ctx;
	}

	public void deleteByBoList(BoAttchAssoCollection list) throws BOSException {
		for (int i = 0; i < list.size(); i++) {
			BoAttchAssoInfo link = list.get(i);
			String attachment = link.getAttachment().getId().toString();
			boolean last;
			try {
				Connection cn = EJBFactory.getConnection(ctx);
				try {
					PreparedStatement ps = cn.prepareStatement("DELETE FROM T_BAS_BOATTCHASSO WHERE FBOID = ? AND FATTACHMENTID = ?");
					ps.setString(1, link.getBoID());
					ps.setString(2, attachment);
					if (ps.executeUpdate() == 0)
						throw new ObjectNotFoundException("attachment " + attachment + " is not linked to " + link.getBoID());
					ps = cn.prepareStatement("SELECT COUNT(*) FROM T_BAS_BOATTCHASSO WHERE FATTACHMENTID = ?");
					ps.setString(1, attachment);
					ResultSet rs = ps.executeQuery();
					rs.next();
					last = rs.getInt(1) == 0;
				} finally {
					cn.close();
				}
			} catch (SQLException e) {
				throw new BOSException(e.getMessage(), e);
			}
			if (last)
				new Attachment(ctx).delete(new ObjectUuidPK(attachment));
		}
	}
}
