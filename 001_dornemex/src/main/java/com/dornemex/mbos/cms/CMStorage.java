package com.dornemex.mbos.cms;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The content store of the light-app pages and files, by enterprise eid, path and name.
 */
public interface CMStorage {

	public String getFileContent(String eid, String path, String name);

	/** The languages the enterprise offers, locale code to display name. */
	public Map getLanguage(String eid, HttpServletRequest httpRequest);
}
