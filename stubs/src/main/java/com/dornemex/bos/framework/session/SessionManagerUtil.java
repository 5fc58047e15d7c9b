// Stand-in for the ERP host: the host's open sessions, by context id.
package com.dornemex.bos.framework.session;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManagerUtil {
	private static final Map<String, Context> sessions = new ConcurrentHashMap<String, Context>();

	static void addSession(Context ctx) {
		sessions.put(ctx.getContextID(), ctx);
	}

	public static Context getSession(String contextID) {
		return sessions.get(contextID);
	}

	public static boolean removeSession(String contextID) throws BOSException {
		return sessions.remove(contextID) != null;
	}
}
