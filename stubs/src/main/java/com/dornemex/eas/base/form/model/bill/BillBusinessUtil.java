// Stand-in for the ERP host: reads a field of a bill's values.
package com.dornemex.eas.base.form.model.bill;

public class BillBusinessUtil {

	public static Object searchValue(BillApplication app, Object billValue, String key, int index) {
		return app.searchValue(key, index);
	}
}
