// Stand-in for the ERP host: the value of the sample push-down target bill (receipt).
package com.dornemex.eas.demo;

import com.dornemex.eas.framework.CoreBillBaseInfo;

public class ReceiptInfo extends CoreBillBaseInfo {
	public BillStatusEnum getStatus() {
		return (BillStatusEnum) get("status");
	}

	public void setStatus(BillStatusEnum item) {
		put("status", item);
	}
}
