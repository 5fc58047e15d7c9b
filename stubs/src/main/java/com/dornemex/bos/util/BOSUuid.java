// Stand-in for the ERP host: object id, Base64 of 16 random bytes followed by the 4-byte object type
// (28 characters). The fixed ids of the host (e.g. the root of the organisation tree) are written as the UUID
// followed by the type in hex (44 characters); such an id keeps that form.
package com.dornemex.bos.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public class BOSUuid implements Serializable {
	private static final long serialVersionUID = 1L;
	private final byte[] bytes;
	private String text;

	private BOSUuid(byte[] bytes) {
		this.bytes = bytes;
	}

	public static BOSUuid create(BOSObjectType type) {
		UUID u = UUID.randomUUID();
		ByteBuffer b = ByteBuffer.allocate(20);
		b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		b.putInt((int) Long.parseLong(type.toString(), 16));
		return new BOSUuid(b.array());
	}

	public static BOSUuid create(String type) {
		return create(BOSObjectType.create(type));
	}

	public static BOSUuid read(String id) {
		if (id != null && id.trim().length() == 44 && id.charAt(8) == '-') {
			UUID u = UUID.fromString(id.substring(0, 36));
			BOSUuid r = new BOSUuid(ByteBuffer.allocate(20).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
					.putInt((int) Long.parseLong(id.substring(36), 16)).array());
			r.text = id.trim();
			return r;
		}
		byte[] b = id == null ? null : Base64.getDecoder().decode(id.trim());
		if (b == null || b.length != 20)
			throw new IllegalArgumentException("invalid BOSUuid: " + id);
		return new BOSUuid(b);
	}

	public static BOSObjectType getBOSObjectType(String id, boolean check) {
		return read(id).getType();
	}

	public BOSObjectType getType() {
		return BOSObjectType.create(String.format("%08X", ByteBuffer.wrap(bytes, 16, 4).getInt()));
	}

	public String toString() {
		return text != null ? text : Base64.getEncoder().encodeToString(bytes);
	}

	public boolean equals(Object o) {
		return o instanceof BOSUuid && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/** The host database's newbosid(type) function. */
	public static String newbosid(String type) {
		return create(type).toString();
	}
}
