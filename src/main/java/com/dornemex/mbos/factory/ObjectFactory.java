package com.dornemex.mbos.factory;

import com.dornemex.mbos.component.Page;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.FileUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pages read from their file in the content store (its real path, so no signed-in request is
 * needed, e.g. in the request filters), parsed once per stored text and kept until removed.
 */
public class ObjectFactory {
	private static final Map<String, Object[]> pages = new ConcurrentHashMap<String, Object[]>();

	/** The stored page; parsed again only when its stored text has changed (e.g. by updateFile). */
	public static Page getPage(String eid, String path, String name) {
		String key = eid + "|" + path + "|" + name;
		String content = read(eid, path, name);
		Object[] cached = pages.get(key);
		if (cached == null || !content.equals(cached[0])) {
			cached = new Object[] { content, Page.parse(content) };
			pages.put(key, cached);
		}
		return (Page) cached[1];
	}

	/** The page as it is in the store now, past the cache (a workflow assistant page). */
	public static Page getPage4lczs(String eid, String path, String name) {
		return Page.parse(read(eid, path, name));
	}

	public static void removePage(String eid, String path, String name) {
		pages.remove(eid + "|" + path + "|" + name);
	}

	private static String read(String eid, String path, String name) {
		try {
			return FileUtils.getFileContent(FactoryFactory.getCMStorage().getRealPath(eid, path + "/" + name));
		} catch (IOException e) {
			throw new MBosException(ErrorCode.Storage_FileNotExist, null, e);
		}
	}
}
