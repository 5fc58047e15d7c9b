/*
 * Lazily parses XTServiceConfig.xml from the directory in the eas.properties.dir system property
 * and keeps the result in a static field. While the field is null, for example because the file
 * was missing or failed to parse, each getXMLConfiguration call tries to load it again and may
 * return null.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.util.XMLConfiguration;

import java.io.File;

import org.apache.log4j.Logger;

/*
 * 轻应用的所有相关参数的配置
 * 
 */
public class XTServiceConfigLoader {
	private static Logger logger = Logger.getLogger(XTServiceConfigLoader.class);
	private final static String CONFIGFILE = "XTServiceConfig.xml";

	private static XMLConfiguration CONFIGURATION;

	/**
	 * 获取XML配置容器
	 */
	public static  XMLConfiguration getXMLConfiguration() {
		if (CONFIGURATION == null) {
			load();
		}
		return CONFIGURATION;
	}

	/**
	 * 加载配置文件
	 */
	private static void load() {
		
		String propertiesPath = System.getProperty("eas.properties.dir");
		
		// If eas.properties.dir is unset, string concatenation turns the path into "null" followed
		// by the separator and the file name.
		String fileName = propertiesPath +File.separator+ CONFIGFILE;
		File configFile = new File(fileName);
		if (configFile.exists()) {
			try {
				
				CONFIGURATION = XMLConfiguration.getInstance(configFile);
			} catch (Throwable e) {
				logger.error(e.getMessage(),e);
			}
		} else {
			logger.error(CONFIGFILE+ " 配置文件不存在，请检查配置文件");
		}

	}
	

}
