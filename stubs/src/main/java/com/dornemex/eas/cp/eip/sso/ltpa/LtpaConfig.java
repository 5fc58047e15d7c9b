// Stand-in for the ERP host: LTPA token settings - signing key and lifetime.
package com.dornemex.eas.cp.eip.sso.ltpa;

public class LtpaConfig {
	private final byte[] key;
	private final long lifetimeMillis;

	public LtpaConfig(byte[] key, long lifetimeMillis) {
		this.key = key;
		this.lifetimeMillis = lifetimeMillis;
	}

	public byte[] getKey() {
		return key;
	}

	public long getLifetimeMillis() {
		return lifetimeMillis;
	}
}
