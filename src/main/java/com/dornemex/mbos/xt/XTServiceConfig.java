/*
 * Holds one shared instance that reads XTServiceConfig.xml and answers lookups for global info,
 * per-eid database entries, public accounts, app secrets and integration sections such as
 * Dingtalk, WeLink and Kcc. The constructor runs load(), which first probes XTServiceConfigLoader
 * and, if that call throws, parses the file found under the eas.properties.dir system property; if
 * both fail, the error text is kept in initErrorMsg instead of being thrown. Most getters go
 * through getConfigurationItem or getConfigurationItemByPath, which pick the loader's
 * configuration or the local one by FROMLOADER and throw a RuntimeException carrying initErrorMsg
 * when neither exists. Some getters call the reload() hook first, and two URLs are cached in
 * static fields after the first read under a shared lock. checkXTServiceConfigFile checks one
 * eid's database entry against the EAS data center list.
 */
package com.dornemex.mbos.xt;

import com.dornemex.eas.base.common.DCInfo;
import com.dornemex.eas.base.common.DCManager;
import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.light.deploy.handle.XTServiceConfigLoader;
import com.dornemex.util.ConfigurationItem;
import com.dornemex.util.StringUtils;
import com.dornemex.util.XMLConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class XTServiceConfig {
  /**
   * XTServiceConfig.xml中全局性属性的配置，比如数据库账套与eid的映射关系
   */
  private static Logger logger = Logger.getLogger(XTServiceConfig.class);

  /**
   * File name that load() joins to the eas.properties.dir directory when the loader is not usable.
   */
  private static final String CONFIGFILE = "XTServiceConfig.xml";

  /**
   * 需要的配置item
   */
  private static final String CONFIGITEM_XTINFO = "XTInfo";// 全局信息

  private static final String CONFIGITEM_DBINFO = "DbInfo";// 数据库信息

  private static final String CONFIGITEM_PUBACCT = "PubAcct";// PubAcct

  /**
   * 钉钉配置项
   */
  public static final String CONFIGITEM_DINGTALK = "Dingtalk";//钉钉

  private static final String CONFIGITEM_KCCAPI = "KccAPI";//KccAPI配置信息

  private static final String CONFIGITEM_KCCLIGHT = "KccLight";//KCCLigth配置信息

  /**
   * Welink配置项
   */
  private static final String CONFIGITEM_WELINK = "WeLink";

  /**
   * Built during class initialization, so load() runs the first time the class is used. The static
   * field configuration has no initializer, so the value load() assigns to it during this
   * construction is not overwritten by the static initializers that run afterwards.
   */
  protected static XTServiceConfig instance = new XTServiceConfig();

  /**
   * xml Configuration
   */
  private static XMLConfiguration configuration;

  /**
   * 是否来自 XTServiceConfigLoader
   */
  private boolean FROMLOADER = false;

  /**
   * 初始化的错误信息
   */
  private String initErrorMsg = "";

  // 锁
  private static Object lock = new Object();

  // 云之家域名
  private static String xtMcloudUrl = null;

  // 消息推送服务地址
  private static String xtPushServerUrl = null;

  /**
   * Any Throwable from load() is logged and its message kept. In that case configuration
   * stays null and FROMLOADER stays false, so later lookups throw a RuntimeException carrying
   * that message.
   */
  protected XTServiceConfig() {
    try {
      load();
    } catch (Throwable e) {
      logger.error(e.getMessage(), e);
      this.initErrorMsg = e.getMessage();
    }
  }

  public static XTServiceConfig getInstance() {
    return instance;
  }

  /**
   * 
   * @return 如果来自loader，则返回到loader读取的XMLConfiguration 如果不是，则返回本地读取的XMLConfiguration
   */
  public XMLConfiguration getConfiguration() {
    // FROMLOADER is true only when the probe in load() succeeded; the loader's configuration is
    // then fetched again on each call rather than kept in a field.
    if (FROMLOADER) {
      return XTServiceConfigLoader.getXMLConfiguration();
    }
    // Null when load() failed, which checkXTServiceConfigFile uses to detect a missing or
    // malformed file.
    return configuration;
  }

  /**
   * Looks up a direct child by key; checkIsDingtalkApp and checkIsWeLink treat a null result as an
   * absent section.
   */
  public ConfigurationItem getConfigurationItem(String configKey) {
    XMLConfiguration conf = null;
    if (FROMLOADER) {
      conf = XTServiceConfigLoader.getXMLConfiguration();
    } else {
      conf = configuration;
    }
    // conf is null when load() failed and no loader exists, so the load error is reported.
    if (conf == null) {
      throw new RuntimeException("XTServiceConfig.xml配置加载失败：" + initErrorMsg);
    }
    return conf.getConfigItem(configKey);
  }
  
  /**
   * Paths are "/"-separated segments built by callers, e.g. "DbInfo/" + eid or "PubAcct/" + eid +
   * "/" + pubAcctName.
   */
  public ConfigurationItem getConfigurationItemByPath(String configPath) {
    XMLConfiguration conf = null;
    if (FROMLOADER) {
      conf = XTServiceConfigLoader.getXMLConfiguration();
    } else {
      conf = configuration;
    }
    if (conf == null) {
      throw new RuntimeException("XTServiceConfig.xml配置加载失败：" + initErrorMsg);
    }
    return conf.getConfigItemByPath(configPath);
  }
  /**
   * 获取xtinfo相关信息
   */
  public Map<String, String> getXTInfoProperties() {
    // Runs the subclass refresh hook before reading, so overriding reload() can change what is
    // returned here.
    reload();
    Map<String, String> properties = null;
    try {
      // Any failure, including a missing XTInfo section, is logged and replaced by a
      // RuntimeException naming the section; the original exception is not attached as its cause.
      properties = getConfigurationItemByPath(CONFIGITEM_XTINFO).getProperties();
    } catch (Exception e) {
      logger.error("cann't find the properties:" + CONFIGITEM_XTINFO + ":" + e.getMessage(), e);
      throw new RuntimeException("cann't find the properties:" + CONFIGITEM_XTINFO);
    }
    return properties;
  }

  public String getContentType() {
    // Reads the XTInfo properties again on each call; this value is not cached.
    Map<String, String> xprop = getXTInfoProperties();
    return xprop.get("xt.pubacct.connect.content.type");
  }

  /**
   * 获取云推送服务地址
   * @return
   */
  public String getXTServerUrl() {
    // 已经有了就不用重新读配置了
    if (!StringUtils.isEmpty(xtPushServerUrl)) {
      return xtPushServerUrl;
    }
    // Second emptiness check under the lock means only the first thread to get here reads the
    // configuration. getXTMcloudUrl takes the same lock from inside this block, which works
    // because Java monitors are reentrant.
    synchronized (lock) {
      if (!StringUtils.isEmpty(xtPushServerUrl)) {
        return xtPushServerUrl;
      }
      xtPushServerUrl =
          getXTInfoProperties().get("xt.pubacct.connect.server.url");
      // 缺省，从云之家的配置里面，添加 /pubacc/pubsend
      if (StringUtils.isEmpty(xtPushServerUrl)) {
        xtPushServerUrl = getXTMcloudUrl() + "/pubacc/pubsend";
      }
    }
    return xtPushServerUrl;
  }

  public String getXTMcloudUrl() {
    // 已经有了就不用重新读配置了
    if (!StringUtils.isEmpty(xtMcloudUrl)) {
      return xtMcloudUrl;
    }
    synchronized (lock) {
      if (!StringUtils.isEmpty(xtMcloudUrl)) {
        return xtMcloudUrl;
      }
      // Once set, the value is kept for the life of the process, so later changes to xt.mcloud.url
      // are not seen.
      xtMcloudUrl = getXTInfoProperties().get("xt.mcloud.url");
      // 缺省为云之家域名
      if (StringUtils.isEmpty(xtMcloudUrl)) {
        xtMcloudUrl = "http://www.yunzhijia.com";
      }
    }
    return xtMcloudUrl;
  }

  /**
   * 根据dbCode获取eid
   * @param dbCode
   * @return
   */
  public String getEidByDbCode(String dbCode) {
    reload();
    String eid = null;
    ConfigurationItem ct = null;
    try {
      // Scans the DbInfo children and returns the name of the first child whose dbCode property
      // matches, or null when none matches; with duplicate dbCodes the first child wins.
      ct = getConfigurationItemByPath(CONFIGITEM_DBINFO);
      List<ConfigurationItem> cl = ct.getAllChildren();
      ConfigurationItem item = null;
      for (int i = 0; i < cl.size(); i++) {
        item = (ConfigurationItem) cl.get(i);
        // A null dbCode throws NullPointerException here, which the catch below turns into the
        // same RuntimeException as a missing DbInfo section.
        if (dbCode.equals(item.getProperty("dbCode"))) {
          eid = item.getName();
          break;
        }
      }
    } catch (Exception e) {
      throw new RuntimeException("cann't find the properties:DbMap");
    }
    return eid;
  }

  /**
   * 根据eid获取数据库配置
   * 
   */
  public Map<String, String> getDbInfoProperties(String eid) {
    reload();
    Map<String, String> properties = null;
    try {
      // For eid "101" the path is "DbInfo/101"; a missing entry is reported below as an undeployed
      // eid.
      properties =
          getConfigurationItemByPath(CONFIGITEM_DBINFO + "/" + eid).getProperties();
    } catch (Exception e) {
      logger.error("cann't find the properties:DBINFO:" + e.getMessage(), e);
      // Both the RuntimeException and its MBosException cause carry the same deployment hint, with
      // the error code ConfigFile_EidDeploy_Exception.
      throw new RuntimeException(
          "检查是否有部署移动BOS；如果未部署按照文档部署（" + Config.getInstance().getMbosHomePage() + "doc/wiki.html?key=mbosDeploy）；如果部署了需要重启eas服务",
          new MBosException(ErrorCode.ConfigFile_EidDeploy_Exception, "检查是否有部署移动BOS；如果未部署按照文档部署（"
              + Config.getInstance().getMbosHomePage() + "doc/wiki.html?key=mbosDeploy）；如果部署了需要重启eas服务"));
    }
    return properties;
  }

  public String getDbInfoProperty(String eid, String key, String defaultValue) {
    reload();
    // Unlike getDbInfoProperties, nothing is caught here, so a missing eid entry surfaces as
    // whatever the lookup raises.
    return getConfigurationItemByPath(XTServiceConfig.CONFIGITEM_DBINFO + "/" + eid).getProperty(key,
        defaultValue);
  }

  public int getDbType(String eid) {
    int dbType;
    try {
      // Integer.parseInt also throws NumberFormatException for null, so a missing dbType and a
      // non-numeric one both become Login_NotFoundDBConfigInXML. A missing eid entry still arrives
      // as the RuntimeException from getDbInfoProperties.
      dbType = Integer.parseInt(getDbInfoProperties(eid).get("dbType"));
    } catch (NumberFormatException e) {
      logger.error("XTServiceConfig.xml中dbinfo下dbType必须是数字且非空:" + e.getMessage(), e);
      throw new MBosException(ErrorCode.Login_NotFoundDBConfigInXML, "XTServiceConfig.xml中dbinfo下dbType必须是数字且非空", e);
    }
    return dbType;
  }

  /**
   * 获取db code，对应EAS中的数据库账套名称
   * 
   * @param eid
   * @return
   */
  public String getDbCode(String eid) {
    // Validates the whole eid entry first and throws if any of its four checks fails; the entry is
    // then read a second time to return dbCode.
    checkXTServiceConfigFile(eid);
    return getDbInfoProperties(eid).get("dbCode");
  }

  public String getSlnName(String eid) {
    return getDbInfoProperties(eid).get("slnName");
  }

  public String getLocale(String eid) {
    return getDbInfoProperties(eid).get("locale");
  }

  /**
   * 获取公共账号相关信息
   */
  private ConfigurationItem getPubAcctProperties(String eid, String pubAcctName) {
    // Resolves "PubAcct/<eid>/<pubAcctName>"; the getters below read single properties from this
    // item.
    return getConfigurationItemByPath(CONFIGITEM_PUBACCT + "/" + eid + "/" + pubAcctName);
  }

  public String getPubAcctProperty(String eid, String pubAcctName, String key, String defaultValue) {
    return getPubAcctProperties(eid, pubAcctName).getProperty(key, defaultValue);
  }

  public String getPubCode(String eid, String pubAcctName) {
    return getPubAcctProperties(eid, pubAcctName).getProperty("code");
  }

  public String getPubKey(String eid, String pubAcctName) {
    return getPubAcctProperties(eid, pubAcctName).getProperty("pubKey");
  }

  public boolean getPubEnabled(String eid, String pubAcctName) {
    // Boolean.parseBoolean gives true only for "true" in any case, so a missing or misspelled
    // value means disabled.
    return Boolean.parseBoolean(getPubAcctProperties(eid, pubAcctName).getProperty("enabled"));
  }

  public String getPubTempFileDir(String eid, String pubAcctName) {
    return getPubAcctProperties(eid, pubAcctName).getProperty("xt.pubacct.local.server.dir");
  }

  public String getPubClean(String eid, String pubAcctName) {
    return getPubAcctProperties(eid, pubAcctName).getProperty("clean");
  }

  public String getPubkeyBypubaccid(String eid, String pubaccid) {
    String pubKey = null;
    ConfigurationItem ct = null;
    // Searches the eid's public accounts for the first whose code property equals pubaccid and
    // returns its pubKey. The result is null when there is no match or when the eid section is
    // missing, and only the second case is logged.
    ct = getConfigurationItemByPath(CONFIGITEM_PUBACCT + "/" + eid);
    if(ct != null){
      List<ConfigurationItem> cl = ct.getAllChildren();
      ConfigurationItem item = null;
      for (int i = 0; i < cl.size(); i++) {
        item = (ConfigurationItem) cl.get(i);
        if (pubaccid.equals(item.getProperty("code"))) {
          pubKey = item.getProperty("pubKey");
          break;
        }
      }          
    } else{
      logger.error("XTServiceConfig getPubkeyBypubaccid error:can not get pubKey of " + eid);
    }
    return pubKey;
  }
  
  /**
   * 取appid对应的appsecret，如果没有特定的，则返回默认的
   * @param appId
   * @return
   */
  public String getAppSecret(String appId){
  	// A non-empty per-appId value wins; an absent or empty value falls back to the "default"
  	// property of the same AppSecret section.
  	String defaultSecret = getConfigurationItemByPath("AppSecret").getProperty("default");
  	String secret = getConfigurationItemByPath("AppSecret").getProperty(appId);
  	if(StringUtils.isEmpty(secret)){
  		//如果没有APPID对应的secret 则返回default
  		secret = defaultSecret;
  	}
    return secret;
  }
  
  public String getWXSecret(String appId){
  	// If a WXSecret section exists, its appId value is used as is, even when empty. Otherwise the
  	// appId value is read from AppSecret, without the default fallback that getAppSecret applies.
  	ConfigurationItem item = getConfigurationItemByPath("WXSecret");;
  	String secret = "";
  	if(item != null){
  		secret = getConfigurationItemByPath("WXSecret").getProperty(appId);
  	}else{
  		secret = getConfigurationItemByPath("AppSecret").getProperty(appId);
  	}
    return secret;
  }

  
  /**
   * 获取其他应用的信息 @type 应用的类型，PC,Mobile
   * @param type
   * @return
   */
	public String getOtherAppUrl (String type) {
		return getConfigurationItemByPath("OtherApp").getProperty(type);
	}
  
  /**
	 * 是否有钉钉配置项，有表示是云之家-钉钉部署
	 * @return
	 */
	public boolean checkIsDingtalkApp() {
		// Only the presence of a top-level Dingtalk item is tested; its contents are not checked.
		ConfigurationItem configurationItem = getConfigurationItem(CONFIGITEM_DINGTALK);
		if(configurationItem != null) {
			return true;
		}
		return false;
	}

	/**
	 * 钉钉应用AgentId
	 * @param eid
	 * @return
	 */
	public String getDingtalkAppAgentId(String eid){
		// Per-enterprise Dingtalk settings live under "Dingtalk/<eid>"; the AppKey and AppSecret
		// getters below read the same item.
		Map<String, String> properties = getConfigurationItemByPath(CONFIGITEM_DINGTALK+"/"+eid).getProperties();
		String agentId = properties.get("AgentId");
		return agentId;
	}
	
	/**
	 * 钉钉应用AppKey
	 * @param eid
	 * @return
	 */
	public String getDingtalkAppKey(String eid){
		Map<String, String> properties = getConfigurationItemByPath(CONFIGITEM_DINGTALK+"/"+eid).getProperties();
		String appKey = properties.get("AppKey");
		return appKey;
	}
	
	/**
	 * 钉钉应用AppSecret
	 * @param eid
	 * @return
	 */
	public String getDingtalkAppSecret(String eid){
		Map<String, String> properties = getConfigurationItemByPath(CONFIGITEM_DINGTALK+"/"+eid).getProperties();
		String appSecret = properties.get("AppSecret");
		return appSecret;
	}

	/**
	 * 是否有WeLink配置项，有表示是云之家-WelLink部署
	 * @return
	 */
	public boolean checkIsWeLink() {
		// Presence of the top-level WeLink item is the only condition for a true result.
		ConfigurationItem configurationItem = getConfigurationItem(CONFIGITEM_WELINK);
		if(configurationItem != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取WelLink企业的CropId
	 * @return
	 */
	public String getWeLinkCorpId() {
		String corpId = getConfigurationItemByPath(CONFIGITEM_WELINK).getProperty("CorpId");
		return corpId;
	}
	
	/**
	 * 获取Welink接口域名
	 * @return
	 */
	public String getWeLinkHost() {
		// An absent or empty WlHost falls back to the public WeLink API host.
		String host = getConfigurationItemByPath(CONFIGITEM_WELINK).getProperty("WlHost");
		if(StringUtils.isEmpty(host)) {
			host = "https://open.welink.huaweicloud.com";
		}
		return host;
	}
	
	/**
	 * 获取其他自定义的Welink配置
	 * @param configName
	 * @return
	 */
	public String getWeLinkConfig(String configName) {
		String configVaule = getConfigurationItemByPath(CONFIGITEM_WELINK).getProperty(configName);
		return configVaule;
	}
	
	/**
	 * 获取WelLink企业的client_id
	 * @return
	 */
	public String getWeLinkClientId(String corpId){
		// Per-enterprise WeLink settings live under "WeLink/<corpId>", separate from the top-level
		// WeLink properties read above.
		Map<String, String> properties = getConfigurationItemByPath(CONFIGITEM_WELINK+"/"+corpId).getProperties();
		String clientId = properties.get("client_id");
		return clientId;
	}
	
	/**
	 * 获取WelLink企业的配置信息
	 * @return
	 */
	public String getWeLinkCorpConfig(String corpId,String config){
		Map<String, String> properties = getConfigurationItemByPath(CONFIGITEM_WELINK+"/"+corpId).getProperties();
		String value = properties.get(config);
		return value;
	}
	

	public String getKccLightConfig(String eid, String proName) {
		ConfigurationItem confItem = getConfigurationItemByPath(CONFIGITEM_KCCLIGHT + "/" + eid);
		// Returns "" only when the KccLight/<eid> item is missing; a present item without proName
		// returns whatever getProperty yields for an absent key.
		return confItem == null ? "" : confItem.getProperty(proName);
	}

	public String getKccAPIConfig(String proName) {
		ConfigurationItem confItem = getConfigurationItemByPath(CONFIGITEM_KCCAPI);
		return confItem == null ? "" : confItem.getProperty(proName);
	}
    
  /**
   * 加载配置文件
   */
  private void load() {
    try {
      // 如果有loader，则从loader获取配置信息
      // 如果抛出了异常，则调用本程序自己的方式获取
      XTServiceConfigLoader.getXMLConfiguration();
      FROMLOADER = true;
      return;
    } catch (Throwable e) {
      // Any Throwable, including Errors, sends control to the local file fallback.
      logger.error(e.getMessage(), e);
      // 从eas.properties.dir目录读取
      String propertiesPath = System.getProperty("eas.properties.dir");
      // If eas.properties.dir is unset, string concatenation yields the path "null" +
      // File.separator + "XTServiceConfig.xml", which normally does not exist and leads to the
      // "not found" exception below.
      String fileName = propertiesPath + File.separator + CONFIGFILE;
      File configFile = new File(fileName);
      if (configFile.exists()) {
        try {
          // A parse failure is logged and reported with the same message and the
          // ConfigFile_Exception code as a missing file.
          configuration = XMLConfiguration.getInstance(configFile);
          return;
        } catch (Throwable e1) {
          logger.error(e1.getMessage(), e1);
          // 配置文件格式错误
          throw new RuntimeException(
              "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件",
              new MBosException(ErrorCode.ConfigFile_Exception,
              "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件"));
        }
      }
      // 未找到配置文件
      throw new RuntimeException(
          "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件",
          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件"));
    }
  }
  
  public void checkXTServiceConfigFile(String eid){
	  // Checks the shared instance's configuration, not this object's; null means neither the
	  // loader nor the local file supplied one.
	  if(XTServiceConfig.getInstance().getConfiguration() != null){
		  //存在正确格式的xtservice配置
		  Map<String, String> properties = null;
		  try{
			  // Any lookup failure for this eid is rethrown with a generic "eid database info not
			  // found" message; the original exception is dropped.
			  properties = getDbInfoProperties(eid);
		  }catch(Exception e){
			  throw new RuntimeException(
				          "XTServiceConfig.xml配置文件查找eid对应数据库信息失败，请检查配置文件",
				          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置文件查找eid对应数据库信息失败，请检查配置文件"));
		  }
		  // An empty property map is treated the same as a missing entry.
		  if(properties != null && properties.size()!= 0){
			  //找到eid对应数据库信息
			  int truePropertyCount = 0;
			  ArrayList dclist = null;
			  try{
				  // The EAS data center list is needed to check dbCode. The throw for an empty
				  // list is caught just below and rethrown with the same message, so callers see
				  // one error for an empty list or a failed fetch.
				  DCManager dcmanage= DCManager.getInstance();
				  dclist = dcmanage.getDCList();
				  if(dclist == null || dclist.size()==0){
					  throw new RuntimeException("EAS数据库连接信息获取异常，连接失败",new MBosException(ErrorCode.ConfigFile_Exception, "EAS数据库连接信息获取异常，连接失败"));
				  }
			  }catch(Exception e){
				  throw new RuntimeException("EAS数据库连接信息获取异常，连接失败",new MBosException(ErrorCode.ConfigFile_Exception, "EAS数据库连接信息获取异常，连接失败"));
			  }
			  // Each key appears once in the map, and only the four keys dbCode, dbType, slnName
			  // and locale add to the count, each only when it passes its check; other keys are
			  // ignored.
			  for(Map.Entry<String, String> entry : properties.entrySet()){
				  //遍历此eid对应数据库信息
				  String propertyName = entry.getKey();
				  String propertyValue = entry.getValue();
				  if("dbCode".equals(propertyName)){
					  //验证dbcode数据库名称合法性
					  boolean hasDbCode = false;
					  if(StringUtils.isEmpty(propertyValue)){
						  throw new RuntimeException(
							          "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件",
							          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件"));
					  }else{
						  // dbCode must equal the number of at least one EAS data center, compared
						  // exactly and case-sensitively.
						  for(Object obj : dclist){
							  DCInfo dc = (DCInfo) obj;
							  String eas_dbname = dc.getNumber();
							  if(propertyValue.equals(eas_dbname)){
								  hasDbCode = true;
							  }
						  }
						  if(!hasDbCode){
							  throw new RuntimeException(
								          "XTServiceConfig.xml配置中eid对应数据库不存在，请检查配置文件",
								          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置中eid对应数据库不存在，请检查配置文件"));
						  }else{
							  truePropertyCount++;
						  }
					  }
				  }
				  if("dbType".equals(propertyName)){
					  //验证dbtype数据库类型合法性
					  try{
						  // Only parseability is checked; Integer.valueOf(null) also throws
						  // NumberFormatException, so an empty dbType is rejected.
						  Integer.valueOf(propertyValue);
						  truePropertyCount++;
					  }catch(NumberFormatException e){
						  throw new RuntimeException(
						          "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件",
						          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件"));
					  }
				  }
				  // slnName counts even when its value is empty.
				  if("slnName".equals(propertyName)){
					  //slnName方案名只需存在
					  truePropertyCount++;               
				  }
				  if("locale".equals(propertyName)){
					  //国际化验证
					  if("L1".equals(propertyValue) || "L2".equals(propertyValue) || "L3".equals(propertyValue)){
						  truePropertyCount++;
					  }else{
						  throw new RuntimeException(
						          "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件",
						          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件"));	
					  }
				  }
			  }
			  // A count of 4 means all four keys were present and valid. For example, an entry
			  // with dbCode, dbType and locale but no slnName counts 3 and is rejected.
			  if(truePropertyCount != 4){
				  //eid对应数据库信息错
				  throw new RuntimeException(
				          "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件",
				          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置中eid对应数据库信息错误，请检查配置文件"));
			  }
		  }else{
			  throw new RuntimeException(
				          "XTServiceConfig.xml配置文件查找eid对应数据库信息失败，请检查配置文件",
				          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置文件查找eid对应数据库信息失败，请检查配置文件"));
		  }
	  }else{
		  //未找到xtservice配置或格式错误
		  throw new RuntimeException(
		          "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件",
		          new MBosException(ErrorCode.ConfigFile_Exception, "XTServiceConfig.xml配置文件不存在或格式错误，请检查配置文件"));
	  }
  }

  /**
   * 重新加载配置，默认不做处理，子类可覆盖
   */
  protected void reload() {
  }

}
