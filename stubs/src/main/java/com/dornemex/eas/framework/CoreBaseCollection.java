// Stand-in for the ERP host: a list of core business object values.
package com.dornemex.eas.framework;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class CoreBaseCollection extends AbstractObjectCollection {
	public CoreBaseInfo get(int index) {
		return (CoreBaseInfo) getObject(index);
	}
}
