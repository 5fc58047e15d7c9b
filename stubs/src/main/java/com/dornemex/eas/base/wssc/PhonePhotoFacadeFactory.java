// Stand-in for the ERP host: the facade of the photos people keep in the host (table T_WSSC_PHOTO),
// answered scaled to each requested size "width-height".
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.wssc.image.ViewSavedPhtotoResultInfo;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;

import net.coobird.thumbnailator.Thumbnails;

public class PhonePhotoFacadeFactory {

	public static IPhonePhotoFacade getLocalInstance(Context ctx) {
		return new IPhonePhotoFacade() {
			public ViewSavedPhtotoResultInfo viewSavedPhoto(boolean temp, String id, String[] pixels)
					throws BOSException, EASBizException {
				try {
					IRowSet rs = DbUtil.executeQuery(ctx, "select FPHOTO from T_WSSC_PHOTO where FID=?", new Object[] { id });
					if (!rs.next())
						throw new EASBizException(EASBizException.CHECKEXIST);
					Blob blob = rs.getBlob(1);
					byte[] photo = blob.getBytes(1, (int) blob.length());
					ViewSavedPhtotoResultInfo info = new ViewSavedPhtotoResultInfo();
					for (String pixel : pixels) {
						String[] wh = pixel.split("-");
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						Thumbnails.of(new ByteArrayInputStream(photo))
								.size(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])).outputFormat("jpg")
								.toOutputStream(out);
						info.put(pixel, out.toByteArray());
					}
					return info;
				} catch (BOSException e) {
					throw e;
				} catch (Exception e) {
					throw new BOSException(e);
				}
			}
		};
	}

	public interface IPhonePhotoFacade {
		public ViewSavedPhtotoResultInfo viewSavedPhoto(boolean temp, String id, String[] pixels)
				throws BOSException, EASBizException;
	}
}
