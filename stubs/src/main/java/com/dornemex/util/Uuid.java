// Stand-in for the ERP host: a plain UUID value.
package com.dornemex.util;

import java.io.Serializable;
import java.util.UUID;

public class Uuid implements Serializable {
	private static final long serialVersionUID = 1L;
	private final UUID uuid;

	private Uuid(UUID uuid) {
		this.uuid = uuid;
	}

	public static Uuid create() {
		return new Uuid(UUID.randomUUID());
	}

	public static Uuid fromString(String s) {
		return new Uuid(UUID.fromString(s));
	}

	public String toString() {
		return uuid.toString();
	}

	public boolean equals(Object o) {
		return o instanceof Uuid && uuid.equals(((Uuid) o).uuid);
	}

	public int hashCode() {
		return uuid.hashCode();
	}
}
