/*
 * Immutable holder for a node's name, caption and MIME type, plus an optional icon URL and
 * description; FileNode and PackageNode keep one as their NodeMeta.
 */
package com.dornemex.mbos.cms;

public class CMeta implements NodeMeta {

	private String name;
	private String caption;
	private String mime;
	private String iconurl;
	private String decription;

	/**
	 * The short form leaves iconurl and decription null, so their getters return null.
	 */
	public CMeta(String name, String caption, String mime) {
		this.name = name;
		this.caption = caption;
		this.mime = mime;
	}

	public CMeta(String name, String caption, String mime, String iconurl, String decription) {
		this(name, caption, mime);
		this.iconurl = iconurl;
		this.decription = decription;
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

	public String getIconurl() {
		return iconurl;
	}

	public String getDecription() {
		return decription;
	}
}
