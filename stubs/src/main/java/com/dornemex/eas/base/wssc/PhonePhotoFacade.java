// Stand-in for the ERP host: photos people keep (T_WSSC_PHOTO, viewSavedPhoto), phone photos of bills (T_WSSC_BILLPHOTO: one row per photo and size label, the first
// label's row id naming the photo) and the image system (T_WSSC_BILLIMAGE: the image document of a bill, its
// number and state). Submitting moves a bill's cached photos into its image document; viewing lists the
// photo ids of a document.
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.eas.base.wssc.app.UploadMode;
import com.dornemex.eas.base.wssc.image.SavePhotoCacheInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PhonePhotoFacade implements IPhonePhotoFacade {
	private final Context ctx;

	public PhonePhotoFacade(Context ctx) {
		this.ctx = ctx;
	}

	private interface Work<T> {
		T run(Connection cn) throws SQLException, BOSException;
	}

	private <T> T db(Work<T> w) throws BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				return w.run(cn);
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	private static List<String> list(Connection cn, String sql, String param) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		ps.setString(1, param);
		ResultSet rs = ps.executeQuery();
		List<String> l = new ArrayList<String>();
		while (rs.next())
			l.add(rs.getString(1));
		ps.close();
		return l;
	}

	public String savePhoto(final SavePhotoCacheInfo info) throws BOSException {
		if (info.getBillID() == null || info.getPhotos().isEmpty())
			throw new BOSException("no bill or no photo");
		final String photo = UUID.randomUUID().toString();
		return db(new Work<String>() {
			public String run(Connection cn) throws SQLException {
				for (Object[] p : info.getPhotos()) {
					PreparedStatement ps = cn.prepareStatement("INSERT INTO T_WSSC_BILLPHOTO (FPHOTOID, FBILLID, FSIZE, FFILENAME, FCONTENT, FIMAGENUMBER) VALUES (?, ?, ?, ?, ?, NULL)");
					ps.setString(1, photo);
					ps.setString(2, info.getBillID());
					ps.setString(3, (String) p[1]);
					ps.setString(4, (String) p[2]);
					ps.setBytes(5, (byte[]) p[0]);
					ps.executeUpdate();
					ps.close();
				}
				return photo;
			}
		});
	}

	public boolean deleteSavedPhotos(final String[] ids) throws BOSException {
		return db(new Work<Boolean>() {
			public Boolean run(Connection cn) throws SQLException {
				int n = 0;
				for (String id : ids) {
					PreparedStatement ps = cn.prepareStatement("DELETE FROM T_WSSC_BILLPHOTO WHERE FPHOTOID = ? AND FIMAGENUMBER IS NULL");
					ps.setString(1, id);
					n += ps.executeUpdate();
					ps.close();
				}
				return n > 0;
			}
		});
	}

	public String[] getAllSavedPhotoIDs(final String boid) throws BOSException {
		return db(new Work<String[]>() {
			public String[] run(Connection cn) throws SQLException {
				return list(cn, "SELECT DISTINCT FPHOTOID FROM T_WSSC_BILLPHOTO WHERE FBILLID = ? AND FIMAGENUMBER IS NULL ORDER BY FPHOTOID", boid).toArray(new String[0]);
			}
		});
	}

	public void submit2ImageSys(String boid) throws BOSException {
		submit2ImageSysNew(boid, null, UploadMode.ADD, getAllSavedPhotoIDs(boid));
	}

	public Object submit2ImageSysNew(final String boid, String orgid, final UploadMode mode, final String[] ids) throws BOSException {
		if (ids.length == 0)
			throw new BOSException("no photo of bill " + boid + " to submit");
		return db(new Work<String>() {
			public String run(Connection cn) throws SQLException, BOSException {
				String number = imageNumber(cn, boid);
				if (number == null) {
					number = "IMG-" + UUID.randomUUID().toString().substring(0, 8);
					PreparedStatement ps = cn.prepareStatement("INSERT INTO T_WSSC_BILLIMAGE (FBILLID, FIMAGENUMBER, FSTATE) VALUES (?, ?, ?)");
					ps.setString(1, boid);
					ps.setString(2, number);
					ps.setString(3, ImageState.STORED.getValue());
					ps.executeUpdate();
					ps.close();
				} else if (mode == UploadMode.REPLACE) {
					PreparedStatement ps = cn.prepareStatement("DELETE FROM T_WSSC_BILLPHOTO WHERE FIMAGENUMBER = ?");
					ps.setString(1, number);
					ps.executeUpdate();
					ps.close();
				}
				int n = 0;
				for (String id : ids) {
					PreparedStatement ps = cn.prepareStatement("UPDATE T_WSSC_BILLPHOTO SET FIMAGENUMBER = ? WHERE FPHOTOID = ? AND FBILLID = ? AND FIMAGENUMBER IS NULL");
					ps.setString(1, number);
					ps.setString(2, id);
					ps.setString(3, boid);
					n += ps.executeUpdate();
					ps.close();
				}
				if (n == 0)
					throw new BOSException("no cached photo among " + Arrays.toString(ids));
				return ImageState.STORED.getValue();
			}
		});
	}

	static String imageNumber(Connection cn, String boid) throws SQLException {
		List<String> l = list(cn, "SELECT FIMAGENUMBER FROM T_WSSC_BILLIMAGE WHERE FBILLID = ?", boid);
		return l.isEmpty() ? null : l.get(0);
	}

	public String viewPhotoFromImageSysByBillID(final String boid) throws BOSException {
		String number = db(new Work<String>() {
			public String run(Connection cn) throws SQLException {
				return imageNumber(cn, boid);
			}
		});
		if (number == null)
			throw new BOSException("bill " + boid + " has no images in the image system");
		return viewPhotoFromImageSys(number);
	}

	public String viewPhotoFromImageSys(final String imageNumber) throws BOSException {
		return db(new Work<String>() {
			public String run(Connection cn) throws SQLException {
				StringBuilder sb = new StringBuilder();
				for (String id : list(cn, "SELECT DISTINCT FPHOTOID FROM T_WSSC_BILLPHOTO WHERE FIMAGENUMBER = ? ORDER BY FPHOTOID", imageNumber))
					sb.append(sb.length() == 0 ? "" : ",").append(id);
				return sb.toString();
			}
		});
	}

	public com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo viewSavedPhoto(boolean temp, String id, String[] pixels)
			throws BOSException, com.dornemex.eas.common.EASBizException {
		try {
			com.dornemex.jdbc.rowset.IRowSet rs = com.dornemex.eas.util.app.DbUtil.executeQuery(ctx, "select FPHOTO from T_WSSC_PHOTO where FID=?", new Object[] { id });
			if (!rs.next())
				throw new com.dornemex.eas.common.EASBizException(com.dornemex.eas.common.EASBizException.CHECKEXIST);
			java.sql.Blob blob = rs.getBlob(1);
			byte[] photo = blob.getBytes(1, (int) blob.length());
			com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo info = new com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo();
			for (String pixel : pixels) {
				String[] wh = pixel.split("-");
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				net.coobird.thumbnailator.Thumbnails.of(new java.io.ByteArrayInputStream(photo))
						.size(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])).outputFormat("jpg").toOutputStream(out);
				info.put(pixel, out.toByteArray());
			}
			return info;
		} catch (BOSException e) {
			throw e;
		} catch (com.dornemex.eas.common.EASBizException e) {
			throw e;
		} catch (Exception e) {
			throw new BOSException(e.getMessage(), e);
		}
	}
}
