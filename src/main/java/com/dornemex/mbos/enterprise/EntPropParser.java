/*
 * Builds an EntInfo enterprise record from one of two sources chosen at construction: a UTF-8
 * properties file loaded by the file constructor, or a fastjson JSONObject kept by the other.
 * parse reads the properties and parse1 reads the JSON object, each mapping the same keys onto
 * EntInfo setters and converting a few into booleans, ints or an IsolateLevel; parse2 returns the
 * raw property strings instead. Each method reads only the field its constructor fills, so parse
 * and parse2 need the file constructor and parse1 needs the JSONObject one.
 */
package com.dornemex.mbos.enterprise;

import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 解析企业信息属性文件
 * 
 */
public class EntPropParser {
    /**
     * Set only by the file constructor and read once by init.
     */
    private String fileName = null;

    /**
     * 构造函数
     * 
     * @param fileName
     *            企业信息属性文件
     * @throws IOException
     */
    public EntPropParser(String fileName) throws IOException {
        // Stored before init because init opens the file by this field; a missing or unreadable
        // file makes construction throw IOException.
        this.fileName = fileName;
        init();
    }

    /**
     * Leaves prop null, so only parse1 works on a parser built this way.
     */
    public EntPropParser(JSONObject jos) {
        init1(jos);
    }

    /**
     * Source for parse1, held by reference; null when the file constructor is used.
     */
    private JSONObject jo=null;
    private void init1(JSONObject jos){
        jo=jos;
    }
    /**
     * 解析企业信息
     * 
     * @return EntInfo
     */
    public EntInfo parse1() {
        // getString returns null for a missing key, so that field is set to null, including the
        // eid given to EntInfo.
        String eid = jo.getString("eid");
        EntInfo entInfo = new EntInfo(eid);
        entInfo.setEasUrl(jo.getString("easUrl"));
        entInfo.setWorkflowUrl(jo.getString("workflowUrl"));
        entInfo.setStatus(jo.getString("status"));
        entInfo.setCompanyName(jo.getString("companyName"));
        entInfo.setAllowUsers(jo.getString("allowUser"));
        // Converted only at the end, where IsolateLevel.parse maps null or unknown text to NONE.
        String isolateLevel = jo.getString("isolateLevel");
        
        entInfo.setMid(jo.getString("mid"));
        entInfo.setCloudhost(jo.getString("cloudhost"));
        entInfo.setOauth_consumer_key(jo.getString("oauth_consumer_key"));
        entInfo.setOauth_consumer_secret(jo.getString("oauth_consumer_secret"));
        entInfo.setLogLevel(jo.getString("logLevel"));
        entInfo.setEmail(jo.getString("email"));
        entInfo.setLinkerName(jo.getString("linkerName"));
        entInfo.setTelphone(jo.getString("telphone"));
        entInfo.setPassword(jo.getString("password"));
        entInfo.setRegisterDate(jo.getString("registerDate"));
        entInfo.setLastModify(jo.getString("lastModify"));
        entInfo.setWxCorpsecret(jo.getString("wxCorpsecret"));
        entInfo.setOnweakpassword(jo.getString("onweakpassword"));
        entInfo.setLicensereminder(jo.getString("licensereminder"));
        entInfo.setIsShowLogincode(jo.getString("isShowLogincode"));
        entInfo.setNumShowLogincode(jo.getString("numShowLogincode"));
        
        
        entInfo.setOfficialEid(jo.getString("officialEid"));
        entInfo.setTestEid(jo.getString("testEid"));
        entInfo.setSignature(jo.getString("signature"));
        
        entInfo.setShowWay(jo.getString("showWay"));
        entInfo.setShowContent(jo.getString("showContent"));
        entInfo.setWmtext(jo.getString("wmtext"));
        entInfo.setWordSize(jo.getString("wordSize"));
        entInfo.setColor(jo.getString("color"));
        entInfo.setOpacity(jo.getString("opacity"));
        // parseBoolean is true only for "true" in any case; null or other text such as "yes" gives
        // false.
        entInfo.setDeveloper(Boolean.parseBoolean(jo.getString("isDeveloper")));
        entInfo.setPrivate(Boolean.parseBoolean(jo.getString("isPrivate")));
        
        // Set only when present; a non-numeric value such as "abc" makes Integer.parseInt throw
        // NumberFormatException and the whole parse fails.
        String mbosCloudHost = jo.getString("mbosCloudHost");
        if(mbosCloudHost != null)
            entInfo.setMbosCloudHost(Integer.parseInt(mbosCloudHost));
        
        String authorizationMode = jo.getString("authorizationMode");
        if(authorizationMode != null)
            entInfo.setAuthorizationMode(Integer.parseInt(authorizationMode));
        
        entInfo.setUpdateLicenseInfoList(jo.getString("updateLicenseInfoList"));
        entInfo.setExportMappingEids(jo.getString("exportMappingEids"));
        entInfo.setImsecret(jo.getString("imsecret"));
        entInfo.setRealEid(jo.getString("realEid"));
        // Skipped when absent, so EntInfo keeps its own value instead of receiving null.
        if(jo.getString("isDemo") != null)
            entInfo.setIsDemo(jo.getString("isDemo"));
        if(jo.getString("enbaleOtherAPP") != null)
            entInfo.setEnbaleOtherAPP(jo.getString("enbaleOtherAPP"));
        
        entInfo.setAutoClearUser(Boolean.parseBoolean(jo.getString("autoClearUser")));
        entInfo.setUserADUser2Admin(Boolean.parseBoolean(jo.getString("userADUser2Admin")));
        entInfo.setIsolateLevel(IsolateLevel.parse(isolateLevel));

        return entInfo;
    }
    /**
     * Null when the JSONObject constructor is used, which leaves parse and parse2 without a
     * source.
     */
    private Properties prop = null;

    /**
     * 初始化，读取配置文件
     * 
     * @throws IOException
     */
    private void init() throws IOException {
        // Loaded into a local and published to the field only after success, so a failed read
        // leaves the field null.
        Properties prop = new Properties();

        InputStreamReader in = null;

        // Reading through a UTF-8 reader keeps non-ASCII values such as Chinese names intact,
        // where Properties.load(InputStream) would decode them as ISO-8859-1.
        try {

            in = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
            prop.load(in);
        } catch (IOException e) {
            throw e;
        } finally {
            // Closing the reader also closes the FileInputStream, on success or failure.
            if (in != null) {
                in.close();
            }
        }
        

        
        this.prop = prop;
    }
    
    // 只收集属性文件中存在的键
    private Map<String,String> setvalue(String[] keys){
        // Only keys found in the file get an entry, so a file holding just eid yields a one-entry
        // map; a key listed twice overwrites its own entry.
        Map<String,String> entInfo = new HashMap<String,String>();
        for (int i=0;i<keys.length;i++){
            String key=keys[i];
            String value = prop.getProperty(key);
            if(value!=null){
            entInfo.put(key, value);
            }

    }
       return entInfo;
    }
    /**
     * Returns raw strings for the keys parse reads, unconverted, so callers can tell an absent key
     * from one set to false or zero.
     */
    public Map<String,String> parse2(){
        return setvalue(new String[]{"eid","easUrl","workflowUrl" , "status", "companyName", 
                "allowUser", "mid","cloudhost", "oauth_consumer_key","oauth_consumer_secret","logLevel","email","linkerName","telphone","password",
                "registerDate", "lastModify","wxCorpsecret", "onweakpassword", "licensereminder", "isShowLogincode","numShowLogincode"
              ,"officialEid","testEid", "signature","isDeveloper","isPrivate","mbosCloudHost","authorizationMode","updateLicenseInfoList","exportMappingEids","imsecret","realEid","isDemo","enbaleOtherAPP","autoClearUser","userADUser2Admin","isolateLevel","showWay","showContent","wmtext","wordSize","color","opacity"});
    }
    /**
     * 解析企业信息
     * 
     * @return EntInfo
     */
    public EntInfo parse() {
        // Missing keys come back null from getProperty; the conversions below follow the same
        // rules as in parse1.
        String eid = prop.getProperty("eid");
        EntInfo entInfo = new EntInfo(eid);
        entInfo.setEasUrl(prop.getProperty("easUrl"));
        entInfo.setWorkflowUrl(prop.getProperty("workflowUrl"));
        entInfo.setStatus(prop.getProperty("status"));
        entInfo.setCompanyName(prop.getProperty("companyName"));
        entInfo.setAllowUsers(prop.getProperty("allowUser"));
        String isolateLevel = prop.getProperty("isolateLevel");
        
        entInfo.setMid(prop.getProperty("mid"));
        entInfo.setCloudhost(prop.getProperty("cloudhost"));
        entInfo.setOauth_consumer_key(prop.getProperty("oauth_consumer_key"));
        entInfo.setOauth_consumer_secret(prop.getProperty("oauth_consumer_secret"));
        
        // Set only when present, so a missing key leaves the EntInfo value in place, whereas
        // parse1 sets null.
        if(prop.getProperty("logLevel")!=null)
        entInfo.setLogLevel(prop.getProperty("logLevel").toString());
        entInfo.setEmail(prop.getProperty("email"));
        entInfo.setLinkerName(prop.getProperty("linkerName"));
        entInfo.setTelphone(prop.getProperty("telphone"));
        entInfo.setPassword(prop.getProperty("password"));
        entInfo.setRegisterDate(prop.getProperty("registerDate"));
        entInfo.setLastModify(prop.getProperty("lastModify"));
        entInfo.setWxCorpsecret(prop.getProperty("wxCorpsecret"));
        entInfo.setOnweakpassword(prop.getProperty("onweakpassword"));
        entInfo.setLicensereminder(prop.getProperty("licensereminder"));
        entInfo.setIsShowLogincode(prop.getProperty("isShowLogincode"));
        entInfo.setNumShowLogincode(prop.getProperty("numShowLogincode"));
        
        
        entInfo.setOfficialEid(prop.getProperty("officialEid"));
        entInfo.setTestEid(prop.getProperty("testEid"));
        entInfo.setSignature(prop.getProperty("signature"));
        
        entInfo.setShowWay(prop.getProperty("showWay"));
        entInfo.setShowContent(prop.getProperty("showContent"));
        entInfo.setWmtext(prop.getProperty("wmtext"));
        entInfo.setWordSize(prop.getProperty("wordSize"));
        entInfo.setColor(prop.getProperty("color"));
        entInfo.setOpacity(prop.getProperty("opacity"));

        entInfo.setDeveloper(Boolean.parseBoolean(prop.getProperty("isDeveloper")));
        entInfo.setPrivate(Boolean.parseBoolean(prop.getProperty("isPrivate")));
        if(prop.getProperty("mbosCloudHost") != null)
            entInfo.setMbosCloudHost(Integer.parseInt(prop.getProperty("mbosCloudHost")));
        if(prop.getProperty("authorizationMode") != null)
            entInfo.setAuthorizationMode(Integer.parseInt(prop.getProperty("authorizationMode")));
        entInfo.setUpdateLicenseInfoList(prop.getProperty("updateLicenseInfoList"));
        entInfo.setExportMappingEids(prop.getProperty("exportMappingEids"));
        entInfo.setImsecret(prop.getProperty("imsecret"));
        entInfo.setRealEid(prop.getProperty("realEid"));
        if(prop.getProperty("isDemo") != null)
            entInfo.setIsDemo(prop.getProperty("isDemo"));
        if(prop.getProperty("enbaleOtherAPP") != null)
            entInfo.setEnbaleOtherAPP(prop.getProperty("enbaleOtherAPP"));
        
        entInfo.setAutoClearUser(Boolean.parseBoolean(prop.getProperty("autoClearUser")));
        entInfo.setUserADUser2Admin(Boolean.parseBoolean(prop.getProperty("userADUser2Admin")));
        // Resolved last: for example "CloudUser" gives CLOUDUSER and a missing key gives NONE.
        entInfo.setIsolateLevel(IsolateLevel.parse(isolateLevel));

        return entInfo;
    }
}
