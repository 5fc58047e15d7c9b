// Stand-in for the ERP host: the attachment service over the host tables T_BAS_ATTACHMENT (one row per file,
// the content in FFILE) and T_BAS_BOATTCHASSO (which business object holds which attachment). An attachment
// added without content keeps it in the upload folder (AttachmentFtpFacade). The "where" conditions of the
// callers name the properties id and attachID.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.util.BOSUuid;
import com.dornemex.eas.base.attachment.ftp.AttachmentFtpFacade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Attachment implements IAttachment {
	public static final String TYPE = "8BA0F4F2";
	private static final Pattern WHERE = Pattern.compile("\\s*where\\s+(id|attachID)\\s*=\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE);
	private final Context ctx;

	public Attachment(Context ctx) {
		this.ctx = ctx;
	}

	public AttachmentInfo getAttachmentInfo(IObjectPK pk) throws BOSException {
		AttachmentCollection c = find("FID", pk.toString());
		if (c.size() == 0)
			throw new ObjectNotFoundException("no attachment " + pk);
		return c.get(0);
	}

	public AttachmentInfo getAttachmentInfo(String oql) throws BOSException {
		AttachmentCollection c = getAttachmentCollection(oql);
		return c.size() == 0 ? null : c.get(0);
	}

	public AttachmentCollection getAttachmentCollection(String oql) throws BOSException {
		Matcher m = WHERE.matcher(oql);
		if (!m.matches())
			throw new BOSException("unsupported condition: " + oql);
		return find("id".equalsIgnoreCase(m.group(1)) ? "FID" : "FATTACHID", m.group(2).replace("''", "'"));
	}

	private AttachmentCollection find(String column, String value) throws BOSException {
		AttachmentCollection c = new AttachmentCollection();
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				PreparedStatement ps = cn.prepareStatement("SELECT FID, FNAME_L2, FSIMPLENAME, FBEIZHU, FATTACHID, FFILE FROM T_BAS_ATTACHMENT WHERE " + column + " = ?");
				ps.setString(1, value);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					AttachmentInfo info = new AttachmentInfo();
					info.setId(BOSUuid.read(rs.getString(1)));
					info.setName(rs.getString(2));
					info.setSimpleName(rs.getString(3));
					info.setBeizhu(rs.getString(4));
					info.setAttachID(rs.getString(5));
					info.setFile(rs.getBytes(6));
					c.addObject(info);
				}
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return c;
	}

	public IObjectPK addnew(AttachmentInfo info) throws BOSException {
		if (info.getId() == null)
			info.setId(BOSUuid.create(TYPE));
		String id = info.getId().toString();
		byte[] file = info.getFile();
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				PreparedStatement ps = cn.prepareStatement("INSERT INTO T_BAS_ATTACHMENT (FID, FNAME_L2, FSIMPLENAME, FSIZE, FTYPE, FBEIZHU, FCREATORID, FCREATETIME, FATTACHID, FFILE)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ps.setString(1, id);
				ps.setString(2, info.getName());
				ps.setString(3, info.getSimpleName());
				ps.setString(4, file == null ? null : file.length / 1024 + "KB");
				ps.setString(5, info.getSimpleName());
				ps.setString(6, info.getBeizhu());
				ps.setString(7, ctx == null || ctx.getCaller() == null ? null : ctx.getCaller().toString());
				ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				ps.setString(9, info.getAttachID() == null ? id : info.getAttachID());
				ps.setBytes(10, file);
				ps.executeUpdate();
				if (info.getBoID() != null) {
					ps = cn.prepareStatement("INSERT INTO T_BAS_BOATTCHASSO (FID, FBOID, FATTACHMENTID) VALUES (?, ?, ?)");
					ps.setString(1, BOSUuid.create(BoAttchAsso.TYPE).toString());
					ps.setString(2, info.getBoID());
					ps.setString(3, id);
					ps.executeUpdate();
				}
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		return new ObjectUuidPK(id);
	}

	public void delete(IObjectPK pk) throws BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				for (String sql : new String[] { "DELETE FROM T_BAS_BOATTCHASSO WHERE FATTACHMENTID = ?", "DELETE FROM T_BAS_ATTACHMENT WHERE FID = ?" }) {
					PreparedStatement ps = cn.prepareStatement(sql);
					ps.setString(1, pk.toString());
					ps.executeUpdate();
				}
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
		AttachmentFtpFacade.file(pk.toString()).delete();
	}
}
