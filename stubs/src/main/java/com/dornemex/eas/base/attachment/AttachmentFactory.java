// Stand-in for the ERP host: the attachment service over T_BAS_ATTACHMENT. It reads the OQL the
// callers give, "where <id|attachID> = '<value>'".
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentFactory {
	private static final Pattern OQL = Pattern.compile("where\\s+(id|attachID)\\s*=\\s*'((?:[^']|'')*)'\\s*");

	public static IAttachment getLocalInstance(final Context ctx) {
		return new IAttachment() {
			public AttachmentInfo getAttachmentInfo(IObjectPK pk) throws BOSException {
				AttachmentCollection c = find(ctx, "FID", pk.toString());
				return c.size() > 0 ? c.get(0) : null;
			}

			public AttachmentInfo getAttachmentInfo(String oql) throws BOSException {
				AttachmentCollection c = getAttachmentCollection(oql);
				return c.size() > 0 ? c.get(0) : null;
			}

			public AttachmentCollection getAttachmentCollection(String oql) throws BOSException {
				Matcher m = OQL.matcher(oql);
				if (!m.matches())
					throw new BOSException("unsupported OQL: " + oql);
				return find(ctx, "id".equals(m.group(1)) ? "FID" : "FATTACHID", m.group(2).replace("''", "'"));
			}
		};
	}

	static AttachmentCollection find(Context ctx, String column, String value) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FATTACHID, FNAME from T_BAS_ATTACHMENT where " + column + "=?",
				new Object[] { value });
		AttachmentCollection c = new AttachmentCollection();
		try {
			while (rs.next()) {
				AttachmentInfo info = new AttachmentInfo();
				info.setId(BOSUuid.read(rs.getString(1)));
				info.put("attachID", rs.getString(2));
				info.put("name", rs.getString(3));
				c.add(info);
			}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return c;
	}

	public interface IAttachment {
		public AttachmentInfo getAttachmentInfo(IObjectPK pk) throws BOSException;

		public AttachmentInfo getAttachmentInfo(String oql) throws BOSException;

		public AttachmentCollection getAttachmentCollection(String oql) throws BOSException;
	}
}
