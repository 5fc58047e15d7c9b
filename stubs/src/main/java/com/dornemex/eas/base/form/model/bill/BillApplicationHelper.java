// Stand-in for the ERP host: opens a form bill: the form (T_BAS_FORM) and its conditions, and the
// head row of the bill from the table of the form's FBillHead entity (T_BAS_FORMENTITY).
package com.dornemex.eas.base.form.model.bill;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.form.core.app.FormDBUtils;
import com.dornemex.eas.base.form.metadata.FormInfo;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class BillApplicationHelper {
	private final Context ctx;
	private final OpenBillParameter param;
	private BillApplication application;

	private BillApplicationHelper(Context ctx, OpenBillParameter param) {
		this.ctx = ctx;
		this.param = param;
	}

	public static BillApplicationHelper getInstance(Context ctx, OpenBillParameter param, Object owner) {
		return new BillApplicationHelper(ctx, param);
	}

	public BillApplication newBillApplication() throws BOSException {
		application = new BillApplication(ctx, param);
		IRowSet rs = DbUtil.executeQuery(ctx, "select FNAME_L2 from T_BAS_FORM where FID=?", new Object[] { param.getFormId() });
		try {
			if (!rs.next())
				throw new BOSException("no form " + param.getFormId());
			application.form = new FormInfo(rs.getString(1), FormDBUtils.getFormConditions(param.getFormId(), ctx));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return application;
	}

	public void loadData(Object options) throws BOSException {
		try {
			IRowSet rs = DbUtil.executeQuery(ctx, "select FTABLENAME from T_BAS_FORMENTITY where FKEY='FBillHead' and FFORMID=?",
					new Object[] { param.getFormId() });
			if (!rs.next() || param.billPk == null)
				return;
			Map<String, String> keys = new HashMap<String, String>();
			IRowSet fields = DbUtil.executeQuery(ctx, "select FKEY, FFIELDNAME from T_BAS_FORMFIELD where FFORMID=? and FKEY is not null",
					new Object[] { param.getFormId() });
			while (fields.next())
				keys.put(fields.getString(2).toUpperCase(), fields.getString(1));
			IRowSet row = DbUtil.executeQuery(ctx, "select * from " + rs.getString(1) + " where FID=?", new Object[] { param.billPk });
			if (row.next())
				for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
					String column = row.getMetaData().getColumnName(i).toUpperCase();
					application.values.put(column, row.getObject(i));
					if (keys.containsKey(column))
						application.values.put(keys.get(column), row.getObject(i));
				}
		} catch (SQLException e) {
			throw new BOSException(e);
		}
	}
}
