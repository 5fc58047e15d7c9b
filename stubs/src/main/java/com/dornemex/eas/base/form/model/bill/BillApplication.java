// Stand-in for the ERP host: an opened form bill: its form, and the values of its head row by form
// field key (T_BAS_FORMFIELD FKEY -> FFIELDNAME) and by column name.
package com.dornemex.eas.base.form.model.bill;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.form.metadata.FormInfo;

import java.util.HashMap;
import java.util.Map;

public class BillApplication {
	private final Context ctx;
	private final OpenBillParameter param;
	FormInfo form;
	final Map<String, Object> values = new HashMap<String, Object>();
	final Map<String, Object> customParameters = new HashMap<String, Object>();

	BillApplication(Context ctx, OpenBillParameter param) {
		this.ctx = ctx;
		this.param = param;
	}

	public Context getContext() {
		return ctx;
	}

	public FormInfo getForm() {
		return form;
	}

	public Object getCustomParameter(String name) {
		return customParameters.get(name);
	}

	/** The value of a head field (the index picks an entry row; the head has one). */
	public Object searchValue(String key, int index) {
		return values.get(key);
	}

	public Map<String, Object> getBillValue() {
		return values;
	}

	public Object getSelectedRowData(Object a, Object b) {
		return param.billPk;
	}
}
