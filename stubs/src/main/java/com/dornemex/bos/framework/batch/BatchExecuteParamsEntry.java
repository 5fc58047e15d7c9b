// Stand-in for the ERP host: the parameters of one call of a batch execution, in the order of their types.
package com.dornemex.bos.framework.batch;

import java.util.ArrayList;
import java.util.List;

public class BatchExecuteParamsEntry {
	private final Class[] types;
	private final List<Object> params = new ArrayList<Object>();

	public BatchExecuteParamsEntry(Class[] types) {
		this.types = types;
	}

	public void add(Object param) {
		params.add(param);
	}

	public Class[] getTypes() {
		return types;
	}

	public Object[] getParams() {
		return params.toArray();
	}
}
