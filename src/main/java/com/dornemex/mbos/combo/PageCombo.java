package com.dornemex.mbos.combo;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.dornemex.mbos.factory.FactoryFactory;

/**
 * The combined (merged) resources of a stored page, kept under the combo folder by eid, path and
 * page name.
 */
public class PageCombo {

	/** Drops the combined resources of the page, once the page has changed or is gone. */
	public static void remove(String eid, String path, String name) {
		String dir = FactoryFactory.getConfig().getComboDir();
		FileUtils.deleteQuietly(new File(dir + "/" + eid + "/" + (path == null ? "" : path) + "/" + name));
	}
}
