package com.dornemex.mbos.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This class extends <code>InputStream</code> and saves bytes as blocks. The
 * default size of each block is 128K(=131072 bytes). Most methods are inherited
 * from <code>InputStream</code>.
 * 
 * 
 */
public class SectionByteInputStream extends InputStream {
	public static final int DEFAULT_SECTION_LENGTH = 128 * 1024;
	private int sectionLength = DEFAULT_SECTION_LENGTH;
	/**
	 * Each entry wraps one added array, and positions map to entries by sectionLength. Every
	 * section except the last must therefore hold exactly sectionLength bytes, or reads land on
	 * the wrong bytes.
	 */
	private ArrayList sections;
	protected int pos; /*
							 * Points to the current position in this section
							 * byte input stream.
							 */
	protected int mark = 0;

	protected int count; 
	
	public SectionByteInputStream() {
		sections = new ArrayList();
		pos = 0;
		
	}

	public void addBytes(byte[] bytes) {
		sections.add(new ByteWrapper(bytes));
		count += bytes.length;
	}

	/**
	 * Keeps the whole array but counts only length bytes, so only the last array added should be
	 * partly used.
	 */
	public void addBytes(byte[] bytes, int length) {
		sections.add(new ByteWrapper(bytes));
		count += length;
	}

	public int getSectionLength() {
		return sectionLength;
	}

	/**
	 * Must match the size of the added arrays. Changing it after adding remaps every position.
	 */
	public void setSectionLength(int sectionLength) {
		this.sectionLength = sectionLength;
	}

	/**
	 * With the default 131072, byte 200000 lies in section 1 at offset 68928.
	 */
	protected int posTosection(int bytePos) {
		return bytePos / sectionLength;
	}

	protected int posInsection(int bytePos) {
		return bytePos % sectionLength;
	}

	protected ByteWrapper getByteWrapperByBytePos(int bytePos) {
		int sectionPos = posTosection(bytePos);
		return (ByteWrapper) sections.get(sectionPos);
	}

	protected ByteWrapper getByteWrapperBySecPos(int sectionPos) {
		return (ByteWrapper) sections.get(sectionPos);
	}

	protected byte getByte(int bytePos) {
		return getByteWrapperByBytePos(bytePos).get(posInsection(bytePos));
	}

	/**
	 * Copy bytes from this section byte stream from position pos to byte array
	 * b.
	 */
	protected void copyToByteArray(byte[] b, int pos, int off, int len) {
		int startSec = posTosection(pos);
		int endSec = posTosection(pos + len - 1);
		int spos = 0;

		int destoff = off;

		int l = 0;
		for (int i = startSec; i <= endSec; i++) {
			if (i == startSec) {
				spos = posInsection(pos);
				// The first chunk runs to the end of its section, or only to count when the whole
				// stream is shorter than one section.
				l = (count < sectionLength ? count : sectionLength) - spos;
				if ((destoff + l) >= (off + len))
					l = off + len - destoff;

				System.arraycopy(getByteWrapperBySecPos(i).getBytes(),
						spos, b, destoff, l);
				destoff += l;
			} else if (i == endSec) {
				spos = 0;
				l = posInsection(pos + len - 1) - spos + 1;
				if ((destoff + l) >= (off + len))
					l = off + len - destoff;

				System.arraycopy(getByteWrapperBySecPos(i).getBytes(),
						spos, b, destoff, l);
				destoff += l;
			} else {
				spos = 0;
				l = sectionLength;
				if ((destoff + l) >= (off + len))
					l = off + len - destoff;

				System.arraycopy(getByteWrapperBySecPos(i).getBytes(),
						spos, b, destoff, l);
				destoff += l;
			}
		}
	}

	/**
	 * Get one byte at a time
	 */
	public synchronized int read() {
		// Masked to 0..255 so a stored byte of -1 is not taken for end of stream.
		return (pos < count) ? (getByte(pos++) & 0xff) : -1;
	}
 
	public synchronized int read(byte b[], int off, int len) {
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (pos >= count) {
			return -1;
		}
		// Asks past the end are cut to what remains, so the return can be less than len.
		if (pos + len > count) {
			len = count - pos;
		}
		if (len <= 0) {
			return 0;
		}

		copyToByteArray(b, pos, off, len);

		pos += len;
		return len;
	}

	/**
	 * Skips n bytes' input.
	 */
	public synchronized long skip(long n) {
		// Clamped to the bytes left. A negative n returns 0 and leaves pos unchanged.
		if (pos + n > count)
			n = count - pos;
		if (n < 0)
			return 0;
		pos += n;
		return n;
	}

	/*
	 * Returns the number of remaining characters that can be read (or skipped
	 * over) without blocking by the next caller of a method for this section
	 * byte input stream.
	 */
	public synchronized int available() {
		return count - pos;
	}

	/*
	 * Tests if this InputStream supports marks.
	 */
   public boolean markSupported(){
      return true;
   }

   /*
    * Set the current marked position in the stream. A subsequent call to the
    * reset method repositions the stream at the last marked position so that
    * subsequent reads re-read the same bytes.
    */
	public void mark(int readAheadLimit) {
		// readAheadLimit is ignored because every byte stays in memory and reset can always go
		// back.
		mark = pos;
	}

	/*
	 * Resets the buffer to the mark position.
	 * 
	 * @see java.io.InputStream#reset()
	 */
	public synchronized void reset() {
		pos = mark;
	}

	/*
	 * Closing a <tt>sectionByteInputStream</tt> has no effect.
	 */
	public void close() throws IOException {
	}

	public int getCount() {
		return count;
	}
}
