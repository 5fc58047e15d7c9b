/*
 * Holds one enterprise's settings as mutable properties with plain accessors, keyed by the eid
 * given to the constructor; most values, including flags such as isDemo, are kept as strings and
 * are neither parsed nor validated here. Two lookups, getProxyEid and getSpecialEasUrl, query
 * t_ac_urlmap by this eid and a system type and memoize non-empty answers in per-instance
 * concurrent maps. Because those caches are keyed only by system type, the eid must be final
 * before the first lookup; changing it later leaves answers for the old eid in place.
 */
package com.dornemex.mbos.enterprise;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.utils.DB;
import com.dornemex.mbos.utils.DBFactory;
import com.dornemex.mbos.utils.LogUtil;
import com.dornemex.mbos.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntInfo {
	
	private String signature;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	private String officialEid;
	private String testEid;
	public String getOfficialEid() {
		return officialEid;
	}
	public void setOfficialEid(String officialEid) {
		this.officialEid = officialEid;
	}
	public String getTestEid() {
		return testEid;
	}
	public void setTestEid(String testEid) {
		this.testEid = testEid;
	}
	
	//水印说明
	private String showWay;
	/**
	 * Like showWay, the watermark settings below, including size and opacity, are raw strings;
	 * whoever renders the watermark has to convert and check them.
	 */
	private String showContent;
	private String wmtext;
	private String wordSize;
	private String color;
	private String opacity;

	public String getShowWay(){
		return showWay;
	}
	
	public void setShowWay(String showWay){
		this.showWay = showWay;
	}

	public String getShowContent(){
		return showContent;
	}
	
	public void setShowContent(String showContent){
		this.showContent = showContent;
	}
	
	public String getWmtext(){
		return wmtext;
	}
	
	public void setWmtext(String wmtext){
		this.wmtext = wmtext;
	}

	public String getWordSize(){
		return wordSize;
	}
	
	public void setWordSize(String wordSize){
		this.wordSize = wordSize;
	}

	public String getColor(){
		return color;
	}
	
	public void setColor(String color){
		this.color = color;
	}

	public String getOpacity(){
		return opacity;
	}
	
	public void setOpacity(String opacity){
		this.opacity = opacity;
	}
	
	//弱口令
	private String onweakpassword;
	//许可证失效提醒
	private String licensereminder;
	//是否显示验证码、次数显示验证码
	private String isShowLogincode;
	/**
	 * The threshold count is held as a string as well, so no numeric range is enforced here.
	 */
	private String numShowLogincode;
	
	
	public String getOnweakpassword(){
		return onweakpassword;
	}
	public void setOnweakpassword(String onweakpassword){
		this.onweakpassword=onweakpassword;
	}
	public String getLicensereminder(){
		return licensereminder;
	}
	public void setLicensereminder(String licensereminder){
		this.licensereminder=licensereminder;
	}
	public String getIsShowLogincode(){
		return isShowLogincode;
	}
	public void setIsShowLogincode(String isShowLogincode){
		this.isShowLogincode=isShowLogincode;
	}
	public String getNumShowLogincode(){
		return numShowLogincode;
}
	public void setNumShowLogincode(String numShowLogincode){
		this.numShowLogincode=numShowLogincode;
}
	
	public int getMbosCloudHost() {
		return mbosCloudHost;
	}
	public void setMbosCloudHost(int mbosCloudHost) {
		this.mbosCloudHost = mbosCloudHost;
	}
	/**
	 * This flag is set only through setPrivate and is independent of isPrivateYunzhijia, which
	 * looks at cloudhost instead.
	 */
	public boolean isPrivate() {
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	public int getAuthorizationMode() {
		return authorizationMode;
	}
	public void setAuthorizationMode(int authorizationMode) {
		this.authorizationMode = authorizationMode;
	}
	public String getRealEid() {
		return realEid;
	}
	public void setRealEid(String realEid) {
		this.realEid = realEid;
	}
	public String getImsecret() {
		return imsecret;
	}
	public void setImsecret(String imsecret) {
		this.imsecret = imsecret;
	}
	public String getExportMappingEids(){
		return exportMappingEids;
	}
	public void setExportMappingEids(String exportMappingEids){
		this.exportMappingEids = exportMappingEids;
	}
	public String getLastModify() {
		return lastModify;
	}
	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(String logLevel) {
		// A value StringUtils.isEmpty reports as empty is ignored, so the previous level,
		// initially ERROR, stays; this setter cannot clear the level.
		if(!StringUtils.isEmpty(logLevel))
		this.logLevel = logLevel;
	}
	public String getWxCorpsecret() {
		return wxCorpsecret;
	}
	public void setWxCorpsecret(String wxCorpsecret) {
		this.wxCorpsecret = wxCorpsecret;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * True whenever cloudhost is non-null, even for an empty string; only a null cloudhost, the
	 * default, gives false.
	 */
	public boolean isPrivateYunzhijia() {
		if(cloudhost==null){
			return false;
		}
		return true;
	}
	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}
	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}
	public String getOauth_consumer_secret() {
		return oauth_consumer_secret;
	}
	public void setOauth_consumer_secret(String oauth_consumer_secret) {
		this.oauth_consumer_secret = oauth_consumer_secret;
	}
	public String getCloudhost() {
		return cloudhost;
	}
	public void setCloudhost(String cloudhost) {
		this.cloudhost = cloudhost;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}


public String getWorkflowUrl() {
		return workflowUrl;
	}
	
	public void setWorkflowUrl(String workflowUrl) {
		this.workflowUrl = workflowUrl;
	}
	
	/**
	 * Only the eid is set; every other property starts at the default in its declaration, or null,
	 * false or 0 where none is given.
	 */
	public EntInfo(String eid){
		this.eid=eid;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEasUrl() {
		return easUrl;
	}
	public void setEasUrl(String easUrl) {
		this.easUrl = easUrl;
	}
	public String getAllowUsers() {
		return allowUsers;
	}
	public void setAllowUsers(String allowUsers) {
		this.allowUsers = allowUsers;
	}
	public IsolateLevel getIsolateLevel() {
		return isolateLevel;
	}
	public void setIsolateLevel(IsolateLevel isolateLevel) {
		this.isolateLevel = isolateLevel;
	}
	public String getIsDemo() {
		return isDemo;
	}
	public void setIsDemo(String isDemo) {
		this.isDemo = isDemo;
	}
	public String getEnbaleOtherAPP() {
		return enbaleOtherAPP;
	}
	public void setEnbaleOtherAPP(String enbaleOtherAPP) {
		this.enbaleOtherAPP = enbaleOtherAPP;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLinkerName() {
		return linkerName;
	}
	public void setLinkerName(String linkerName) {
		this.linkerName = linkerName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isDeveloper() {
		return isDeveloper;
	}
	public void setDeveloper(boolean isDeveloper) {
		this.isDeveloper = isDeveloper;
	}
	public String getUpdateLicenseInfoList() {
		return updateLicenseInfoList;
	}
	public void setUpdateLicenseInfoList(String updateLicenseInfoList) {
		this.updateLicenseInfoList = updateLicenseInfoList;
	}
	private String companyName;
	private String eid;
	/**
	 * Defaults: status enabled, and the text false for isDemo and enbaleOtherAPP, which are
	 * strings, so callers compare them as text rather than as booleans.
	 */
	private String status = "enabled";
	private String easUrl;
	private String allowUsers;
	private IsolateLevel isolateLevel;
	private String isDemo = "false";
	private String enbaleOtherAPP="false";
	private String telphone;
	private String email;
	private String linkerName;
	private String password;
	private boolean isDeveloper;
	private String updateLicenseInfoList;
	private String workflowUrl;
	/**
	 * Kept in step with setLogLevel, which never replaces this with an empty value.
	 */
	private String logLevel = "ERROR";
	private String registerDate;
	private String lastModify;
	private String exportMappingEids;
	private String imsecret;
	private String realEid;
	/**
	 * authorizationMode and mbosCloudHost start at 0 and isPrivate at false until a setter changes
	 * them.
	 */
	private int authorizationMode=0;
	private boolean isPrivate=false;
	private int mbosCloudHost=0;

	/**
	 * Returns the proxy eid mapped to this enterprise for a system type, reading the raw type
	 * string from proxyCache first and otherwise converting it with SystemType.getEnum and
	 * querying t_ac_urlmap by eid and the enum's value.
	 */
	public String getProxyEid(String systemType) {
		// ConcurrentHashMap rejects null keys, so a null systemType throws here; the check and the
		// later put are not atomic, so two threads may both query, which only repeats the same
		// put.
		if (proxyCache.containsKey(systemType))
            return proxyCache.get(systemType);

		// This conversion runs before the try block, so whatever it throws reaches the caller
		// unwrapped.
		SystemType sysenum = SystemType.getEnum(systemType);
		
		try {
			DB db = DBFactory.getDBUtil();
	        JSONArray ja = db.executeQuery("select proxyeid from t_ac_urlmap where eid =? and systemtype =?", this.eid, sysenum.value);
	        // Only the first row is ever examined because the loop returns on it; rows holding an
	        // empty proxyeid and then p1 give the empty value and cache nothing, so such a mapping
	        // is re-queried on every call, while no rows give null.
	        for(int i=0;i<ja.size();i++)
	        {
	            JSONObject jo = ja.getJSONObject(i);
	            String proxyeid = jo.getString("proxyeid");
	            if (!StringUtils.isEmpty(proxyeid))
	                proxyCache.put(systemType, proxyeid);
	            return proxyeid;
	        }
	        return null;
		}
		catch (Exception e) {
			// Query failures are logged with their stack trace to the appCenter logger, then
			// rethrown as SQL_Exception carrying only the message.
			LogUtil.getLogger("appCenter").error(e.getMessage(),e);
            throw new MBosException(ErrorCode.SQL_Exception,e.getMessage());
		}
	}

	/**
	 * Same lookup as getProxyEid but for the easurl column and urlCache: cache first, then the
	 * first matching row, caching only a non-empty URL.
	 */
	public String getSpecialEasUrl(String systemType) {
        if (urlCache.containsKey(systemType))
            return urlCache.get(systemType);

		SystemType sysenum = SystemType.getEnum(systemType);
		
		DB db = DBFactory.getDBUtil();
        // There is no try block here, so a failure in getEnum or the query reaches the caller as
        // thrown rather than as an SQL_Exception.
        JSONArray ja = db.executeQuery("select easurl from t_ac_urlmap where eid =? and systemtype =?", this.eid, sysenum.value);
        for(int i=0;i<ja.size();i++)
        {
            JSONObject jo = ja.getJSONObject(i);
            String url = jo.getString("easurl");
            if (!StringUtils.isEmpty(url))
                urlCache.put(systemType, url);
            return url;
        }
        return null;
	}

	/**
	 * Per-instance memo tables keyed by the raw systemType text, so two spellings of the same type
	 * are cached separately; nothing in this class removes entries, so a mapping changed in the
	 * database after it is cached is not seen by this instance.
	 */
	private Map<String, String> urlCache = new ConcurrentHashMap<String, String>();
	private Map<String, String> proxyCache = new ConcurrentHashMap<String, String>();

	private String mid;

	private String wxCorpsecret;

	private String version;

	private boolean autoClearUser;

	private boolean userADUser2Admin;
	
	private String oauth_consumer_key;

	private String oauth_consumer_secret;

	/**
	 * Whether this is null alone decides isPrivateYunzhijia.
	 */
	private String cloudhost;

	public boolean isAutoClearUser() {
		return autoClearUser;
	}

	public void setAutoClearUser(boolean autoClearUser) {
		this.autoClearUser = autoClearUser;
	}

	public boolean isUserADUser2Admin() {
		return userADUser2Admin;
	}

	public void setUserADUser2Admin(boolean userADUser2Admin) {
		this.userADUser2Admin = userADUser2Admin;
	}
}
