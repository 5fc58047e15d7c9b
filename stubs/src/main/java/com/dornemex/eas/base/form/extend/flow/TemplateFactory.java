// Stand-in for the ERP host: flow templates from T_BAS_TEMPLATE and their flows from
// T_BAS_TEMPLATEWORKFLOW (FPARENTID the template, in FSEQ order).
package com.dornemex.eas.base.form.extend.flow;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;

public class TemplateFactory {

	public static ITemplate getLocalInstance(final Context ctx) {
		return pk -> {
			try {
				IRowSet rs = DbUtil.executeQuery(ctx, "select * from T_BAS_TEMPLATE where FID=?", new Object[] { pk.toString() });
				if (!rs.next())
					throw new ObjectNotFoundException("no template " + pk);
				TemplateInfo t = new TemplateInfo(rs.getString("FID"), rs.getString("FFORMID"));
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					t.keys.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
				rs = DbUtil.executeQuery(ctx, "select FFLOWID, FSTARTCONDITIONID from T_BAS_TEMPLATEWORKFLOW"
						+ " where FPARENTID=? order by FSEQ", new Object[] { pk.toString() });
				while (rs.next())
					t.getEntries().add(new TemplateWorkFlowInfo(rs.getString(1), rs.getString(2)));
				return t;
			} catch (SQLException e) {
				throw new BOSException(e);
			}
		};
	}
}
