/*
 * Session store that works directly on the servlet HttpSession: attributes are read and written on
 * it, removal invalidates it, and a session counts as logged in once its eid attribute is set.
 */
package com.dornemex.mbos.session.dao;

import javax.servlet.http.HttpSession;

public class LocalSessionDAO extends AbstractSessionDAO
{
	private HttpSession session;
	public LocalSessionDAO(HttpSession session)
	{
		this.session=session;
	}
	
	public String getAttribute(String key)
	{
		return (String) session .getAttribute(key);
	}
	
	public void setAttribute(String key, String value)
	{
		session .setAttribute(key, value);
	}

	/**
	 * Writes go straight to the HttpSession, so there is nothing to flush.
	 */
	@Override
	public void afterRequest()
	{
		//do nothing
	}
	
	public String getSessionId()
	{
		return session.getId();
	}
	
	public boolean exists()
	{
		return true;
	}

	@Override
	public void remove()
	{
		session .invalidate();
	}

	@Override
	public boolean isNew()
	{
		return session.isNew();
	}

	@Override
	public boolean isLogin() {
		if(session.getAttribute("eid")!=null){
			return true;
		}
		return false;
	}
}
