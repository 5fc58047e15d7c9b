package com.dornemex.mbos.common.util;

public class CMeta implements NodeMeta {

	private String name;
	private String caption;
	private String mime;

	public CMeta(String name, String caption, String mime) {
		this.name = name;
		this.caption = caption;
		this.mime = mime;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getMime() {
		return mime;
	}
}
