// Stand-in for the ERP host: a list of push-down mappings.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class BOTMappingCollection extends AbstractObjectCollection {
	public boolean add(BOTMappingInfo item) {
		return addObject(item);
	}

	public BOTMappingInfo get(int index) {
		return (BOTMappingInfo) getObject(index);
	}
}
