// Stand-in for the ERP host: the stored conditions of a form (T_BAS_FORMCONDITION).
package com.dornemex.eas.base.form.core.app;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.base.form.metadata.FormCondition;
import com.dornemex.eas.util.app.DbUtil;
import com.dornemex.jdbc.rowset.IRowSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FormDBUtils {

	public static List<FormCondition> getFormConditions(String formId, Context ctx) throws BOSException {
		IRowSet rs = DbUtil.executeQuery(ctx, "select FID, FKEY, FVALUE from T_BAS_FORMCONDITION where FFORMID=?",
				new Object[] { formId });
		List<FormCondition> list = new ArrayList<FormCondition>();
		try {
			while (rs.next())
				list.add(new FormCondition(rs.getString(1), rs.getString(2), rs.getString(3)));
		} catch (SQLException e) {
			throw new BOSException(e);
		}
		return list;
	}
}
