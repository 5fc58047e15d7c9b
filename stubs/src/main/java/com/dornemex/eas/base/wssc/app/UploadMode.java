// Stand-in for the ERP host: how photos go to the image system (added to or replacing the bill's images).
package com.dornemex.eas.base.wssc.app;

import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.StringEnum;

public class UploadMode extends StringEnum {
	private static final long serialVersionUID = 1L;
	public static final UploadMode ADD = new UploadMode("ADD", "0");
	public static final UploadMode REPLACE = new UploadMode("REPLACE", "1");

	private UploadMode(String name, String value) {
		super(name, name, value);
	}

	public static UploadMode getEnum(String value) {
		return (UploadMode) EnumUtils.getEnumByValue(UploadMode.class, value);
	}
}
