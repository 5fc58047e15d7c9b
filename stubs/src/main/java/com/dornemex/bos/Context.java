// Stand-in for the ERP host: the signed-in user's ERP context (caller, user, solution, data centre,
// locale, context id and free attributes).
package com.dornemex.bos;

import com.dornemex.bos.dao.IObjectPK;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Context implements Serializable {
	private static final long serialVersionUID = 1L;

	private IObjectPK caller;
	private String userName;
	private String solution;
	private String ais;
	private Locale locale;
	private String contextID;
	private final Map<Object, Object> values = new HashMap<Object, Object>();

	public Context() {
		this(null, null, null, null, null);
	}

	public Context(IObjectPK caller, String solution, String ais, Locale locale) {
		this(caller, solution, ais, locale, null);
	}

	public Context(IObjectPK caller, String solution, String ais, Locale locale, String contextID) {
		this.caller = caller;
		this.solution = solution;
		this.ais = ais;
		this.locale = locale;
		this.contextID = contextID != null ? contextID : UUID.randomUUID().toString();
	}

	public IObjectPK getCaller() {
		return caller;
	}

	public void setCaller(IObjectPK caller) {
		this.caller = caller;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSolution() {
		return solution;
	}

	public String getAIS() {
		return ais;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getContextID() {
		return contextID;
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public void put(Object key, Object value) {
		values.put(key, value);
	}
}
