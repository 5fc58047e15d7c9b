package com.dornemex.mbos.util.stream;

/**
 * One section of a SectionByteInputStream/SectionByteOutputStream: the byte array it holds, read
 * and written at an offset.
 */
public class ByteWrapper {
	private final byte[] bytes;

	public ByteWrapper(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public byte get(int pos) {
		return bytes[pos];
	}

	public void put(int pos, byte b) {
		bytes[pos] = b;
	}
}
