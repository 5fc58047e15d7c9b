/*
 * Stream helpers that copy an input stream into an output stream or a byte array, close streams
 * while logging any failure, and open resources that sit next to a given class. None of the
 * copying methods close or flush their streams, except getByteFromInputStream, which closes its
 * input.
 */
package com.dornemex.mbos.util.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

public class StreamUtil {
	public static final Logger log = Logger.getLogger(StreamUtil.class);

	/**
	 * Reads in blocks of blockSize and returns the total number of bytes copied. A read that
	 * returns 0 is retried; only -1 ends the loop.
	 */
	public static int copy(InputStream in, OutputStream out, int blockSize)
			throws IOException {
		int size = 0;
		byte block[] = new byte[blockSize];
		while (true) {
			int i = in.read(block, 0, blockSize);
			if (i > 0) {
				out.write(block, 0, i);
				size += i;
				continue;
			} else if (i == -1) {
				break;
			}
		}
		return size;

	}

	/**
	 * Grows the result by allocating a new array on every read. For example, reads of 32768 and
	 * then 100 bytes end with a 32868-byte array.
	 */
	public static byte[] readInputStream(InputStream in) throws IOException {
		byte[] buffer = new byte[0];
		byte[] temp = null;

		byte[] perReadBuffer = new byte[1024 * 32];
		int read = 0;

		while (true) {
			read = in.read(perReadBuffer);
			if (read == -1) {
				break;
			}

			// 调整上次缓冲区的大小
			temp = new byte[buffer.length + read];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(perReadBuffer, 0, temp, buffer.length, read);
			buffer = temp;
		}
		return buffer;
	}

	/**
	 * A null stream is ignored, and a failure to close is logged, not thrown.
	 */
	public static final void closeStream(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
	}

	public static final void closeStream(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
	}

	public static final void closeStream(RandomAccessFile raf) {
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
	}

	/**
	 * Like copy, but with a fixed 32 KB buffer and no byte count.
	 */
	public static final void forwardStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[1024 * 32];
		int read = 0;
		while (true) {
			read = in.read(buf);
			if (read == -1) {
				break;
			}
			out.write(buf, 0, read);
		}
	}

	// 根据Class返回对应的package文件夹下资源文件对应的输入流
	public static final InputStream loadResource(Class relativeClass,
			String resourceName) {
		// 组装
		StringBuffer full_resource = new StringBuffer();
		// The leading slash makes Class.getResourceAsStream resolve from the classpath root. For
		// example, a class in package a.b with resource x.txt gives "/a/b/x.txt"; a missing
		// resource yields null.
		full_resource.append("/");
		full_resource.append(getPackageName(relativeClass).replace('.', '/'));
		full_resource.append("/");
		full_resource.append(resourceName);

		return relativeClass.getResourceAsStream(full_resource.toString());
	}

	public static String getPackageName(Class cls) {
		Package pkg = cls.getPackage();
		// getPackage can return null, so the package name is then taken as the class name up to
		// its last dot.
		if (pkg == null) {
			String clsname = cls.getName();
			int pos = clsname.lastIndexOf(".");
			String pckName = clsname.substring(0, pos);
			return pckName;
		} else {
			return pkg.getName();
		}
	}

	public static byte[] getByteFromInputStream(InputStream is) {
		byte[] data = new byte[100];
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch = 0;
			// Reading stops at the first read returning 0 or -1. The input stream is closed when
			// reading finishes or fails.
			while ((ch = is.read(data, 0, 100)) > 0) {
				bos.write(data, 0, ch);
			}
			data = bos.toByteArray();
			is.close();
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On an IOException, callers receive null instead of partial data.
			data = null;
			closeStream(is);
		}
		return data;
	}

	public static InputStream getInputStreamFromByte(byte[] data) {
		// ByteArrayInputStream reads the given array directly, so later changes to data show up in
		// the stream.
		return new ByteArrayInputStream(data);
	}
}
