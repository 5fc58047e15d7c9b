package com.dornemex.mbos.factory;

import com.dornemex.mbos.component.Page;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pages read from the content store, parsed once and kept until removed.
 */
public class ObjectFactory {
	private static final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();

	public static Page getPage(String eid, String path, String name) {
		String key = eid + "|" + path + "|" + name;
		Page page = pages.get(key);
		if (page == null) {
			page = getPage4lczs(eid, path, name);
			pages.put(key, page);
		}
		return page;
	}

	/** The page as it is in the store now, past the cache (a workflow assistant page). */
	public static Page getPage4lczs(String eid, String path, String name) {
		return Page.parse(FactoryFactory.getCMStorage().getFileContent(eid, path, name));
	}

	public static void removePage(String eid, String path, String name) {
		pages.remove(eid + "|" + path + "|" + name);
	}
}
