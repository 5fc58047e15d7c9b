/*
 * Keeps one process-wide registry that maps an openid to its HttpSession, created lazily by
 * getInstance. addSession also stores the openid in the session under the batchDealUser attribute.
 * Every method runs synchronized on the single instance, which is what guards the plain HashMap.
 */
package com.dornemex.mbos.session;

import com.dornemex.util.StringUtils;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * 按openid保存session
 * 
 */
public class BatchDealSession {

	private static BatchDealSession instance = null;
	private HashMap<String, HttpSession> sessionMap = new HashMap<String, HttpSession>();

	private BatchDealSession() {

	}

	public static synchronized BatchDealSession getInstance() {
		if (instance == null) {
			instance = new BatchDealSession();
		}
		return instance;
	}

	/**
	 * 添加session
	 * 
	 * @param openid
	 * @param session
	 */
	public synchronized void addSession(String openid, HttpSession session) {
		// Empty openids and null sessions are ignored. A repeated openid replaces the earlier
		// session.
		if (!StringUtils.isEmpty(openid) && session != null) {
			session.setAttribute("batchDealUser", openid);
			sessionMap.put(openid, session);
		}
	}

	/**
	 * 删除session
	 * 
	 * @param openid
	 */
	public synchronized void delSession(String openid) {
		if (!StringUtils.isEmpty(openid)) {
			sessionMap.remove(openid);
		}
	}

	/**
	 * 提供session
	 * 
	 * @param openid
	 * @return
	 */
	public synchronized HttpSession getSession(String openid) {
		if (StringUtils.isEmpty(openid)) {
			return null;
		}

		return sessionMap.get(openid);
	}
}
