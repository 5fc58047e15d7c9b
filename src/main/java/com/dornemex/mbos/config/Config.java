/*
 * Loads one properties file once per JVM and answers configuration questions from it. getInstance
 * creates the single instance lazily, and its constructor reads the file named by the
 * mbosconfigfile system property or else a fixed path under EAS_HOME. Boolean getters fall back to
 * a fixed default when their key is absent. String getters go through getProperties, which
 * substitutes the EAS_HOME system property for the ${EAS_HOME} placeholder, and some of them add
 * defaults of their own. A missing or unreadable file leaves the property set empty, so getters
 * then return their defaults or null.
 */
package com.dornemex.mbos.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	private static final String DEFAULT_TEMPFILE_DIR = "/temp";
	private static final String DEFAULT_COMBO_DIR = "/combotemp";
	//默认10分钟
	private static final int DEFAULT_TEMPFILE_TIMEOUT = 600 * 1000;
	private static Config instance;
	/**
	 * Filled once by loadProperties in the constructor and never reloaded afterwards.
	 */
	Properties props;

	/**
	 * Parent directory of the loaded file, and the base for the default license path. It stays
	 * null when no file could be opened.
	 */
	private String rootDir;

	private Config() {
		loadProperties();
	}

	/**
	 * The class-level lock makes concurrent first calls create only one instance.
	 */
	public synchronized static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	/*
	 * 配置文件所在的目录
	 */
	private String getRootDir() {
		return rootDir;
	}

	private void loadProperties() {
		props = new Properties();
		InputStream in = null;
		File file = null;
		String configname = System.getProperty("mbosconfigfile");
		// When EAS_HOME is also unset, the concatenation yields a path that begins with "null".
		// That path normally does not exist, so props stays empty.
		if (configname == null) {
			String eashome = System.getProperty("EAS_HOME");
			configname = eashome + "/server/properties/mbosconfig.properties";
		}
		if (configname != null) {
			file = new File(configname);
			// A missing file leaves in null, which skips loading entirely.
			if (file.exists()) {
				try {
					in = new FileInputStream(configname);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					rootDir = file.getParent();
					props.load(in);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public boolean isCluster() {
		// Boolean.parseBoolean accepts only "true" in any case. For example, "yes" gives false,
		// while an absent key gives true.
		if (props.containsKey("isCluster")) {
			return Boolean.parseBoolean(props.get("isCluster").toString());
		}
		return true;
	}

	public boolean isDebug() {
		if (props.containsKey("debug")
				&& Boolean.parseBoolean(props.get("debug").toString())) {
			return true;
		}
		return false;
	}

	/**
	 * True when the key is absent or set to "true"; for example, cache=off gives false.
	 */
	public boolean needCache() {
		return !props.containsKey("cache")
				|| Boolean.parseBoolean(props.get("cache").toString());
	}

	public boolean enableThreadCache() {
		if (props.containsKey("threadCache")
				&& Boolean.parseBoolean(props.get("threadCache").toString())) {
			return true;
		}
		return false;
	}

	public boolean compressJavascript() {
		if (props.containsKey("compressJavascript")) {
			return Boolean.parseBoolean(props.get("compressJavascript")
					.toString());
		}
		return true;
	}

	public boolean compressCSS() {
		if (props.containsKey("compressCSS")) {
			return Boolean.parseBoolean(props.get("compressCSS").toString());
		}
		return true;
	}

	public boolean staticHtml() {
		if (props.containsKey("staticHtml")
				&& Boolean.parseBoolean(props.get("staticHtml").toString())) {
			return true;
		}
		return false;
	}

	public String getStoreDir() {
		return getProperties("storeDir");
	}

	public String getLicenseFile() {
		String licenseFile = getProperties("licenseFile");
		if (licenseFile == null) {
			// Defaults to License.dat beside the configuration file.
			licenseFile = rootDir + "/License.dat";
		}
		return licenseFile;
	}

	public String getSchemeDir() {
		return getProperties("schemeDir");
	}

	public String getExportDir() {
		return getProperties("exportDir");
	}

	public String getEnterpriceConfigDir() {
		return getProperties("entConfigDir");
	}
	
	public String getSysappConfigDir() {
		return getProperties("sysappConfigDir");
	}

	public String getDBConfigDir() {
		return getProperties("dbConfigDir");
	}

	public String getStoreContext() {
		return getProperties("storeContext");
	}

	public String getKKfileViewDir() {
		return getProperties("kkfileviewDir");
	}

	public String getKKfileViewUrl() {
		return getProperties("kkfileviewUrl");
	}

	public String getAttachDir() {
		return getProperties("attachdir");
	}
	
	public String getSchemeContext() {
		return getProperties("schemeContext");
	}

	public String getExportContext() {
		return getProperties("exportContext");
	}
	
	public String getTempFileDir() {
		String dir = getProperties("tempFileDir");
		if (dir == null) {
			dir = DEFAULT_TEMPFILE_DIR;
		}
		return dir;
	}
	
	public String getComboDir() {
		String dir = getProperties("comboDir");
		if (dir == null) {
			dir = DEFAULT_COMBO_DIR;
		}
		return dir;
	}

	public String getRedisConfig() {
		return getProperties("redisConfig");
	}

	public String getCustomerSearchUrl() {
		return getProperties("customerSearchUrl");
	}

	/**
	 * Where the Yunzhijia context of a ticket is asked for; the ticket is appended.
	 */
	public String getYZJContextUrl(String defaultUrl) {
		// getProperties returns an empty value unchanged, so the isEmpty check also sends an empty
		// setting to defaultUrl.
		String url = getProperties("yzjContextUrl");
		return StringUtils.isEmpty(url) ? defaultUrl : url;
	}

	public String getSynurl() {
		return getProperties("synurl");
	}
	
	public String getOfficeHome() {
		return getProperties("officeHome");
	}
	
	public String getCRMSynUrl() {
		return getProperties("crmsynurl");
	}
	
	public String getKBCSynUrl() {
		return getProperties("kbcsynurl");
	}
	
	public String allowFileType() {
		return getProperties("allowFileType");
	}
	
	public String getMbosHomePage() {
		String mbosHomePage = getProperties("mbosHomePage");
		if (StringUtils.isEmpty(mbosHomePage)) {
			// Falls back to a fixed portal address when the key is missing or empty.
			mbosHomePage= "https://portal.example/";
		}
		return mbosHomePage;
	}
	
	public JSONObject getKBCInfo() {
		String kbcInfo = getProperties("kbcInfo");
		if (StringUtils.isEmpty(kbcInfo)) {
			// A missing or empty value yields an empty object, while any other text is parsed as
			// JSON, and a parse failure propagates from fastjson.
			return new JSONObject();
		}
		return JSON.parseObject(kbcInfo);
	}

	public String getWFHomePage() {
		return getProperties("WFHome");
	}
	
	public String getMongodbConfig() {
		return getProperties("mongodbConfig");
	}

	/**
	 * 获取默认的临时文件超时时间, 单位毫秒.
	 * @return
	 */
	public int getDefaultTempFileTimeout() {
		// The property is in seconds. For example, "30" becomes 30000 ms, while a missing,
		// unparseable, zero or negative value gives the ten-minute default.
		String s = getProperties("defaultTempFileTimeout");
		int timeout = -1;
		if (s != null) {
			try {
				timeout = Integer.parseInt(s);
			} catch (Throwable e) {
				
			}
		}
		if (timeout <= 0) {
			timeout = DEFAULT_TEMPFILE_TIMEOUT;
		} else {
			timeout = timeout * 1000;
		}
		return timeout;
	}
	
	/**
	 * 获取默认的数据库连接配置文件信息
	 * 
	 * @return
	 */
	public String getDefaultDbConfigFile() {
		String configFile = getProperties("defaultDbConfigFile");
		if (configFile != null) {
			return configFile;
		}
		// Without an explicit file, falls back to default.properties in dbConfigDir, and returns
		// null when neither key is set.
		String dir = getProperties("dbConfigDir");
		if (dir != null) {
			return dir + "/default.properties";
		}
		return null;
	}

	public String getSystemImageDir() {
		return getProperties("systemImageDir");
	}

    public String getCloudHome() {
        return getProperties("cloudHome");
    }
	
	public String getIsprivate(){
	    return getProperties("isprivate");
	}
	
	public String getMbosIndexDir() {
		return getProperties("mbosIndexDir");
	}
	
	/**
	 * Returns null for an absent key and replaces every ${EAS_HOME} occurrence. For example,
	 * "${EAS_HOME}/store" with EAS_HOME=/opt/eas becomes "/opt/eas/store". String.replace throws
	 * NullPointerException if that system property is unset.
	 */
	private String getProperties(String name) {
		String value = props.getProperty(name);
		if (value != null && !"".equals(value)) {
			if (value.indexOf("${EAS_HOME}") > -1) {
				String eashome = System.getProperty("EAS_HOME");
				value = value.replace("${EAS_HOME}", eashome);
			}
		}
		return value;
	}

	public boolean needSendMsg() {
		if (props.containsKey("needSendMsg")) {
			return Boolean.parseBoolean(props.get("needSendMsg").toString());
		}
		return true;
	}
	
	public String getPageBackDir() {
		String pageBackDir = getProperties("mbosPageBack");
		if (StringUtils.isEmpty(pageBackDir)) {
			// Defaults to a fixed directory when the key is missing or empty.
			pageBackDir = "/var/mbos/pageBack/";
		}
		return pageBackDir;
	}
	
	public boolean check3thAppPermissions() {
		if (props.containsKey("check3thAppPermissions")) {
			return Boolean.parseBoolean(props.get("check3thAppPermissions").toString());
		}
		return false;
	}
	
	public boolean enableServiceStatisticsJob() {
		if (props.containsKey("enableServiceStatisticsJob")) {
			return Boolean.parseBoolean(props.get("enableServiceStatisticsJob").toString());
		}
		return false;
	}
	
	/**
	 * 判断是否主服务器
	 * @return
	 */
	public boolean isMainServer() {
		// Only when mainServerIp is configured and MY_NODE_IP is non-empty does the answer depend
		// on an exact string match of the two. Otherwise every node counts as main.
		if (props.containsKey("mainServerIp") && !StringUtils.isEmpty(System.getenv("MY_NODE_IP"))) {
			return System.getenv("MY_NODE_IP").equals(props.get("mainServerIp"));
		}
		return true;
	}


}
