/*
 * Picks the session store for a request and keeps it per thread for getCurrentSessionDAO: a
 * cache-backed store keyed by session id in cluster mode, or else one wrapping the HttpSession.
 */
package com.dornemex.mbos.session;

import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.session.dao.LocalSessionDAO;
import com.dornemex.mbos.session.dao.RedisSessionDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionDAOFactory
{
	/**
	 * Read once when the class loads, so later Config changes are not seen.
	 */
	private static boolean isCluster = Config.getInstance().isCluster();
	
	private static SessionDAO createSessionDAO(String sessionId,HttpSession session, boolean isNew)
	{
		if(isCluster)
		{
			return new RedisSessionDAO(sessionId,isNew);
		}
		return new LocalSessionDAO(session);
	}
	private static ThreadLocal<SessionDAO> current = new ThreadLocal<SessionDAO>();
	public static SessionDAO getSessionDAO(HttpServletRequest request,String clusterSessionId)
	{
		HttpSession session=request.getSession();
		SessionDAO dao;

		// A non-empty caller id marks an existing cluster session, not new; otherwise the servlet
		// session id is used and the store is marked new.
		if(clusterSessionId != null && !"".equals(clusterSessionId))
		{
			dao =createSessionDAO(clusterSessionId, session,false);
			current .set(dao);
			return dao;
		}

		String sessionId=session.getId();
		dao = createSessionDAO(sessionId, session,true);
		current .set(dao);
		return dao;
	}
	
	public static SessionDAO getCurrentSessionDAO()
	{
		return current .get();
	}
}
