// Stand-in for the ERP host: the systems a push-down (BOTP) mapping is defined for.
package com.dornemex.bos.metadata.bot;

import com.dornemex.util.enums.StringEnum;

public class DefineSysEnum extends StringEnum {
	private static final long serialVersionUID = 1L;
	public static final DefineSysEnum BTP = new DefineSysEnum("BTP", "BTP");

	private DefineSysEnum(String name, String value) {
		super(name, name, value);
	}
}
