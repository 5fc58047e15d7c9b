/*
 * Returns one lazily created FtpUtils instance, the same one on every later call.
 */
package com.dornemex.mbos.utils;

public class FtpFactory {

	private static IFtpUtils ftpUtil = null;
	
	public static IFtpUtils getFtpUtil() {
		if (null == ftpUtil)     
			ftpUtil = FtpUtils.getInstance();   
			return ftpUtil;
	}
}
