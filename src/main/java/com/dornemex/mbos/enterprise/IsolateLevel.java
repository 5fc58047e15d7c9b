/*
 * Maps an isolation-level string to a constant ignoring case, defaulting to NONE for null or
 * unknown text.
 */
package com.dornemex.mbos.enterprise;

public enum IsolateLevel {
	NONE, USER, CLOUDUSER;

	public static IsolateLevel parse(String isolateLevel)
	{
		if ("cloudUser".equalsIgnoreCase(isolateLevel))
			return CLOUDUSER;
		else if ("user".equalsIgnoreCase(isolateLevel))
			return USER;
		return NONE;
	}
}
