// Stand-in for the ERP host: the value of the sample bill (purchase bill).
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.CoreBillBaseInfo;

public class PurchaseBillInfo extends CoreBillBaseInfo {
	public BillStatusEnum getStatus() {
		return (BillStatusEnum) get("status");
	}

	public void setStatus(BillStatusEnum item) {
		put("status", item);
	}
}
