// Stand-in for the ERP host: a list of links of business objects to attachments.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class BoAttchAssoCollection extends AbstractObjectCollection {
	public boolean add(BoAttchAssoInfo item) {
		return addObject(item);
	}

	public BoAttchAssoInfo get(int index) {
		return (BoAttchAssoInfo) getObject(index);
	}
}
