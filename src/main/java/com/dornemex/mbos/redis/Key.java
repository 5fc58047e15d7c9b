package com.dornemex.mbos.redis;

/**
 * A cache key: its stored name (number), a description, the data type ("set", "map", "string" or
 * "list") and a lifetime in seconds (0: no expiry).
 */
public class Key {
	public String number;
	public String description;
	public String type;
	public int expireDate;

	public Key(String number, String description, String type) {
		this(number, description, type, 0);
	}

	public Key(String number, String description, String type, int expireDate) {
		this.number = number;
		this.description = description;
		this.type = type;
		this.expireDate = expireDate;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * The stored name followed by "-" and each matcher, as CacheUtils builds it.
	 */
	public String generateKey(String... matchers) {
		String key = number;
		if (matchers != null) {
			for (String matcher : matchers) {
				key = key + "-" + matcher;
			}
		}
		return key;
	}
}
