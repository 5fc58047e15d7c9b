package com.dornemex.mbos.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where this build runs, read once from mbosconfig.properties ("isCloud", "inEAS"). Inside the
 * ERP host INEAS is true and ISCLOUD false, which are also the defaults.
 */
public class MBOSVersion {
	public static boolean ISCLOUD = false;
	public static boolean INEAS = true;

	static {
		String file = System.getProperty("mbosconfigfile");
		if (file == null) {
			file = System.getProperty("EAS_HOME") + "/server/properties/mbosconfig.properties";
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (Exception e) {
			LogUtil.getLogger("MBOSVersion").warn("no mbosconfig.properties: " + file);
		}
		ISCLOUD = Boolean.parseBoolean(props.getProperty("isCloud", "false"));
		INEAS = Boolean.parseBoolean(props.getProperty("inEAS", "true"));
	}
}
