/*
 * Contract for a per-request session store of string attributes, read and written singly, in
 * batches or as a map, with removal, a login check and an end-of-request hook.
 */
package com.dornemex.mbos.session;

import java.util.Map;

public interface SessionDAO {
	public boolean isNew();
	public boolean isLogin();
	
	public String getSessionId();
	
	public String getAttribute(String key);
	
	public String[] getAttributes(String[] keys);
	
	public Map<String,String> getAttributesAsMap(String[] keys);
	
	public void setAttribute(String key, String value);
	
	public void setAttributes(String[] keys, String[] values);
	
	public void setAttributes(Map<String,String> values);
	
	public void remove();
	
	public void afterRequest();
	
}
