// Stand-in for the ERP host: a sample business enum (status of the sample purchase bill).
package com.dornemex.eas.demo;

import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.IntEnum;

import java.util.List;

public class BillStatusEnum extends IntEnum {
	private static final long serialVersionUID = 1L;
	public static final BillStatusEnum SAVED = new BillStatusEnum("SAVED", "Saved", 10);
	public static final BillStatusEnum SUBMITTED = new BillStatusEnum("SUBMITTED", "Submitted", 20);
	public static final BillStatusEnum AUDITED = new BillStatusEnum("AUDITED", "Audited", 30);

	private BillStatusEnum(String name, String alias, int value) {
		super(name, alias, value);
	}

	public static List getEnumList() {
		return EnumUtils.getEnumList(BillStatusEnum.class);
	}

	public static BillStatusEnum getEnum(Integer value) {
		return (BillStatusEnum) EnumUtils.getEnum(BillStatusEnum.class, value.intValue());
	}

	public static BillStatusEnum getEnum(int value) {
		return (BillStatusEnum) EnumUtils.getEnum(BillStatusEnum.class, value);
	}
}
