// Stand-in for the ERP host: the state of a bill in the image system ("0" no images there, "1" images there).
package com.dornemex.eas.base.wssc;

import com.dornemex.util.enums.EnumUtils;
import com.dornemex.util.enums.StringEnum;

public class ImageState extends StringEnum {
	private static final long serialVersionUID = 1L;
	public static final ImageState NONE = new ImageState("NONE", "0");
	public static final ImageState STORED = new ImageState("STORED", "1");

	private ImageState(String name, String value) {
		super(name, name, value);
	}

	public static ImageState getEnum(String value) {
		return (ImageState) EnumUtils.getEnumByValue(ImageState.class, value);
	}
}
