// Stand-in for the ERP host: the target bills a transform made.
package com.dornemex.eas.base.btp;

import com.dornemex.bos.dao.IObjectCollection;

public class BTPTransformResult {
	private final IObjectCollection bills;

	public BTPTransformResult(IObjectCollection bills) {
		this.bills = bills;
	}

	public IObjectCollection getBills() {
		return bills;
	}
}
