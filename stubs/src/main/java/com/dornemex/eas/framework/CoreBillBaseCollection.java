// Stand-in for the ERP host: a list of bills.
package com.dornemex.eas.framework;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class CoreBillBaseCollection extends AbstractObjectCollection {
	public boolean add(CoreBillBaseInfo item) {
		return addObject(item);
	}

	public CoreBillBaseInfo get(int index) {
		return (CoreBillBaseInfo) getObject(index);
	}
}
