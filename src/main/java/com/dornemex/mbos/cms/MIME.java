/*
 * Lists string constants that name kinds of content: apps, directories, pages, scripts, server
 * scripts, stylesheets, images and HTML. Each value equals its constant's name.
 */
package com.dornemex.mbos.cms;

/**
 * 将常用的MIME列出
 *
 */
public interface MIME {
	public static final String APP = "APP";
	public static final String DIR = "DIR";
	public static final String PAGE = "PAGE";
	public static final String SCRIPT = "SCRIPT";
	public static final String SERVERSCRIPT = "SERVERSCRIPT";
	public static final String CSS = "CSS";
	public static final String IMAGE = "IMAGE";
	public static final String HTML = "HTML";
}
