// Stand-in for the ERP host: what a client hands to ILoginModule.fullLogin - user, password,
// solution, data centre, locale, addresses and further values.
package com.dornemex.bos.framework.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginContext implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String userName;
	private final String password;
	private final String slnName;
	private final String ais;
	private final Locale locale;
	private String contextID;
	private LoginType loginType;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public LoginContext(String userName, String password, String slnName, String ais, Locale locale) {
		this.userName = userName;
		this.password = password;
		this.slnName = slnName;
		this.ais = ais;
		this.locale = locale;
	}

	public LoginContext(String userName, String password, String slnName, String ais, Locale locale,
			String clientIP, String serverIP) {
		this(userName, password, slnName, ais, locale);
		put("ClientIP", clientIP);
		put("ServerIP", serverIP);
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getSlnName() {
		return slnName;
	}

	public String getAis() {
		return ais;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
