// Stand-in for the ERP host: the host hands packed (GZIP) bytes between its services.
package com.dornemex.bos.ctrl.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ZipUtil {

	public static InputStream unpack(byte[] bytes) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(bytes));
	}
}
