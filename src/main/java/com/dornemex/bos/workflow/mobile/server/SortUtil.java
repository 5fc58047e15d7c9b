package com.dornemex.bos.workflow.mobile.server;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders approval history entries (maps) by their "createTime", newest first, as the history
 * query orders its rows; entries without a time go last.
 */
public class SortUtil implements Comparator<Object> {

	public int compare(Object a, Object b) {
		String ta = time(a), tb = time(b);
		if (ta == null)
			return tb == null ? 0 : 1;
		if (tb == null)
			return -1;
		return tb.compareTo(ta);
	}

	private static String time(Object o) {
		Object t = o instanceof Map ? ((Map<?, ?>) o).get("createTime") : null;
		return t == null ? null : String.valueOf(t);
	}
}
