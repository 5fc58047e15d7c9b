package com.dornemex.mbos.session;

import com.dornemex.bos.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a sign-in keeps in the HTTP session: where it came from, the enterprise eid, the ERP
 * context and further values of that sign-in (ticket, code, ...). "from" is one of these values.
 */
public class SessionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String eid;
	private final Context context;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public SessionInfo(String from, String eid, Context context) {
		this.eid = eid;
		this.context = context;
		values.put("from", from);
	}

	public Context getContext() {
		return context;
	}

	public String getEid() {
		return eid;
	}

	public String getFrom() {
		return getString("from");
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
