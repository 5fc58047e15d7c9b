package com.dornemex.mbos.cms;

import java.io.File;

import com.dornemex.mbos.utils.FileUtils;

/**
 * The kind of a stored file by its name, by the rule the store gives its files' MIME
 * (FileUtils.getMime): what is no server script, HTML, script, style sheet or image is a page.
 */
public class MIMECheck {

	public static boolean isPage(String fileName) {
		return "PAGE".equals(FileUtils.getMime(new File(fileName)));
	}
}
