// Stand-in for the ERP host: the image system's view of bills: the state of a bill there (T_WSSC_BILLIMAGE).
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class BillImageFacadeFactory {
	public static IBillImageFacade getLocalInstance(final Context ctx) {
		return new IBillImageFacade() {
			public ImageState getImageState(String imageNumber, String boid) throws BOSException {
				try {
					IRowSet rs = DbUtil.executeQuery(ctx, "SELECT FSTATE FROM T_WSSC_BILLIMAGE WHERE FBILLID = ? OR FIMAGENUMBER = ?", new Object[] { boid, imageNumber });
					return rs.next() ? ImageState.getEnum(rs.getString(1)) : ImageState.NONE;
				} catch (SQLException e) {
					throw new BOSException(e.getMessage(), e);
				}
			}
		};
	}
}
