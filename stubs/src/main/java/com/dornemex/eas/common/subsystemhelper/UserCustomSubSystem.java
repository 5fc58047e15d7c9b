// Stand-in for the ERP host: subsystem trees the users customized. A customized tree of a view is the brief
// view named "<view>#custom" (rows of T_MD_BRIEFVIEW).
package com.dornemex.eas.common.subsystemhelper;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.framework.ejb.EJBFactory;
import com.dornemex.bos.metadata.MetaDataLoaderFactory;
import com.dornemex.bos.metadata.MetaDataPK;
import com.dornemex.bos.metadata.view.BusinessObjectBriefView;
import com.dornemex.eas.common.EASBizException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UserCustomSubSystem {
	public static boolean startUserCustom(Context ctx, String viewName) throws EASBizException, BOSException {
		try {
			Connection cn = EJBFactory.getConnection(ctx);
			try {
				PreparedStatement ps = cn.prepareStatement("SELECT COUNT(*) FROM T_MD_BRIEFVIEW WHERE FVIEW = ?");
				ps.setString(1, viewName + "#custom");
				java.sql.ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getInt(1) > 0;
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new BOSException(e.getMessage(), e);
		}
	}

	public static BusinessObjectBriefView getSubSystemByName(Context ctx, String viewName) throws EASBizException, BOSException {
		return MetaDataLoaderFactory.getMetaDataLoader(ctx).getBusinessObjectBriefView(new MetaDataPK(viewName + "#custom"));
	}
}
