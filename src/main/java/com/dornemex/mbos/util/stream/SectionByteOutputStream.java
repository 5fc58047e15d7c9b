package com.dornemex.mbos.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/*
 * A <code>SectionByteOutputStream</code> extends <code>OutputStream</code>
 * and saves bytes as blocks. The default size of each block is 128K(=131072 bytes).
 * Most methods are inherited from <code>OutputStream</code>.
 */
public class SectionByteOutputStream extends OutputStream {

	public static final int DEFAULT_SECTION_LENGTH = 128 * 1024;

	private int sectionLength = DEFAULT_SECTION_LENGTH;

	private ArrayList sections;

	protected int count;

	/**
	 * Constructs a new <code>SectionByteOutputStream</code> with a default
	 * initial size of 128K, The buffer capacity is automatically increased as
	 * needed.
	 */
	public SectionByteOutputStream() {
		this(DEFAULT_SECTION_LENGTH);
	}

	/**
	 * Size 0 still allocates one section: (0 - 1) / 131072 + 1 is 1 in integer division. A size of
	 * 131073 allocates 2.
	 */
	public SectionByteOutputStream(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Negative initial size: " + size);
		}
		init(size);
	}

	/**
	 * Uses sectionLength as it stands now. A later setSectionLength rebuilds the sections at the
	 * new length and copies the written bytes over.
	 */
	void init(int size) {
		int secnum = (size - 1) / sectionLength + 1;
		sections = new ArrayList(secnum);
		for (int i = 0; i < secnum; i++) {
			byte[] bytes = new byte[sectionLength];
			sections.add(new ByteWrapper(bytes));
		}
	}

	/**
	 * Grows the list to at least newsecnum + 1 sections and never shrinks it. For example, 131073
	 * bytes need 2 sections and this ensures 3.
	 */
	void expand(int size) {
		int secnum = sections.size();
		int newsecnum = (size - 1) / sectionLength + 1;
		for (int i = secnum; i <= newsecnum; i++) {
			byte[] bytes = new byte[sectionLength];
			sections.add(new ByteWrapper(bytes));
		}
	}

	void putByte(int index, byte b) {
		int secpos = index / sectionLength;
		int bytepos = index % sectionLength;
		ByteWrapper bw = (ByteWrapper) sections.get(secpos);
		bw.put(bytepos, b);
	}

	/**
	 * Splits one copy across sections: the rest of the first, whole middle ones, and the last up
	 * to bytepos2 inclusive. For example, index 131000 with len 200 puts 72 bytes in section 0 and
	 * 128 in section 1.
	 */
	void putBytes(byte[] b, int off, int len, int index) {
		int index2 = index + len - 1;
		int secpos1 = index / sectionLength;
		int secpos2 = index2 / sectionLength;
		int bytepos1 = index % sectionLength;
		int bytepos2 = index2 % sectionLength;
		ByteWrapper bw = null;
		byte[] buf;
		int len2;

		if (secpos1 != secpos2) {
			int off2 = off;
			for (int i = secpos1; i <= secpos2; i++) {
				if (i == secpos1) {
					bw = (ByteWrapper) sections.get(i);
					buf = bw.getBytes();
					len2 = sectionLength - bytepos1; 
					System.arraycopy(b, off2, buf, bytepos1, len2);
				} else if (i == secpos2) {
					bw = (ByteWrapper) sections.get(i);
					buf = bw.getBytes();
					len2 = bytepos2 + 1;
					System.arraycopy(b, off2, buf, 0, len2);
				} else {
					bw = (ByteWrapper) sections.get(i); 
					buf = bw.getBytes();
					len2 = sectionLength;
					System.arraycopy(b, off2, buf, 0, len2);
				}
				off2 += len2;
			}
		} else {
			bw = (ByteWrapper) sections.get(secpos1);
			buf = bw.getBytes();
			System.arraycopy(b, off, buf, bytepos1, len);
		}
	}

	/**
	 * 
	 * Writes the specified byte to this <code>sectionByteOutputStream</code>.
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	public synchronized void write(int b) {
		int newcount = count + 1;
		// Expanding before putByte makes sure the target section exists. count moves only after
		// the byte is stored.
		expand(newcount); 
		putByte(count, (byte) b);
		count = newcount;
	}

	 
	/**
	 * The (off + len) < 0 test catches int overflow of the sum.
	 */
	public synchronized void write(byte b[], int off, int len) {
		if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		int newcount = count + len;
		expand(newcount); 
		// Writes start at the old count. count is advanced only after the copy succeeds.
		putBytes(b, off, len, count);
		count = newcount;
	}

	/**
	 * Writes the entire contents of this <code>sectionByteOutputStream<code>
	 * into another output stream.
	 *
	 * @param out the output stream to write the contents to
	 * @throws IOException if an I/O error occurs
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public synchronized void writeTo(OutputStream out) throws IOException {
		int len = count;
		int secnum = sections.size(); 
		byte[] buf;
		ByteWrapper bw;
		// len drops by one section per pass. The last pass writes only the remaining partial
		// section.
		for (int i = 0; i < secnum && len > 0; len -= sectionLength, i++) {
			bw = (ByteWrapper) sections.get(i);
			buf = bw.getBytes();
			if (len < sectionLength)
				out.write(buf, 0, len);
			else
				out.write(buf, 0, sectionLength);
		}
	}

	/**
	 * Sections stay allocated. Old bytes remain until later writes overwrite them.
	 */
	public synchronized void reset() {
		count = 0;
	}

	/**
	 * Section i lands at offset i * sectionLength. With the default size and count 200000, section
	 * 1 fills 131072..199999.
	 */
	public synchronized byte toByteArray()[] {
		byte newbuf[] = new byte[count];

		int len = count;
		int secnum = sections.size();
		byte[] buf;
		ByteWrapper bw;
		for (int i = 0; i < secnum && len > 0; len -= sectionLength, i++) {
			bw = (ByteWrapper) sections.get(i);
			buf = bw.getBytes();
			if (len < sectionLength)
				System.arraycopy(buf, 0, newbuf, i * sectionLength, len);
			else
				System.arraycopy(buf, 0, newbuf, i * sectionLength,
						sectionLength);
		}
		return newbuf;
	}

	/**
	 * Return the current size of the section byte output stream.
	 */
	public int size() {
		return count;
	}

	/**
	 * Convert the section byte output stream to a string.
	 */
	public String toString() {
		// Decodes with the platform default charset.
		return new String(toByteArray(), 0, count);
	}

	/**
	 * Create a String from the contents of this section byte output stream,
	 * translating bytes into characters according to the specified character
	 * encoding. The behavior of this method when this section byte
	 * output stream's content has been changed by calls of other methods is not
	 * specified.
	 *
	 * @param enc  the name of a supported character encoding
	 * @return     the String translated from the section byte's contents.
	 * @exception  UnsupportedEncodingException
	 *				If the named encoding is not supported
	 */
	public String toString(String enc) throws UnsupportedEncodingException {
		return new String(toByteArray(), 0, count, enc);
	}

	/**
	 * Create a String from the contents of this section byte output stream
	 * using the given hibyte of 2-byte Unicode characters. The behavior of this
	 * method when this section byte output stream's content has been changed by
	 * calls of other methods is not specified.
	 * <p>
	 * This method does not properly convert bytes into characters; the
	 * <code>toString(String enc)</code> method, which takes an encoding-name
	 * argument, or the <code>toString()</code> method, which uses the platform's
	 * default character encoding, are preferable.
	 *
	 * @param  hibyte  the top 8 bits of each 16-bit Unicode character.
	 * @return the converted String.
	 */
	public String toString(int hibyte) {
		return new String(toByteArray(), hibyte, 0, count);
	}

	/**
	 * Closing a <tt>sectionByteOutputStream</tt> has no effect. The methods
	 * in this class can be called after the stream has been closed without
	 * generating an <tt>IOException</tt>.
	 */
	public void close() throws IOException {
	}

	public int getSectionLength() {
		return sectionLength;
	}

	public synchronized void setSectionLength(int sectionLength) {
		byte[] data = toByteArray();
		this.sectionLength = sectionLength;
		init(data.length);
		putBytes(data, 0, data.length, 0);
	}

}
