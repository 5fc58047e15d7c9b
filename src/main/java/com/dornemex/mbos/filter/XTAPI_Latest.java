/*
 * Calls the mcloud openauth2 service over HTTP GET. getAccessToken caches one token per appId in a
 * static map. It checks the map first, then re-checks under a shared lock before fetching a token
 * with a signed authorization header. Both getOpenId variants exchange a ticket for an openid
 * through getcontext. The two-argument variant throws when openid is missing, while the
 * three-argument one returns null. The static map and lock are shared by every instance.
 */
package com.dornemex.mbos.filter;

import com.dornemex.lightapp.util.AppAuth2;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.util.StringUtil;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class XTAPI_Latest
  implements XTAPI
{
  private static final Logger logger = Logger.getLogger(XTAPI_Latest.class);

  public String getVersion()
  {
    return "latest";
  }

  /**
   * The map is static, so the cache lasts across the fresh instances that XTAPIFactory creates per
   * call. Gets and puts are wrapped in synchronized(accessTokenMap).
   */
  private static HashMap accessTokenMap = new HashMap();
  /**
   * Serializes token refreshes across all appIds, so only one fetch runs at a time.
   */
  private static Object lock = new Object();

  public String getAccessToken(HttpServletRequest httpRequest, String appId, String ticket) {
    AccessTokenInfo accessTokenInfo = null;
    synchronized (accessTokenMap) {
      accessTokenInfo = (AccessTokenInfo)accessTokenMap.get(appId);
    }
    if (accessTokenInfo != null) {
      if (!StringUtils.isEmpty(accessTokenInfo.accessToken)) {
        long curTime = System.currentTimeMillis();
        long passTime = curTime - accessTokenInfo.accessTokenTime;
        logger.error("curTime " + curTime);
        logger.error("passTime " + passTime);
        logger.error("accessTokenInfo.accessTokenTime " + accessTokenInfo.accessTokenTime);
        logger.error("accessTokenInfo.expireTime " + accessTokenInfo.expireTime);
        // A token is reused until one hour before it expires, with expireTime in seconds. For
        // example, expires_in 7200 gives (7200-3600)*1000 = 3,600,000 ms of reuse. With expires_in
        // at or below 3600, the token is never reused.
        if (passTime < (accessTokenInfo.expireTime - 3600L) * 1000L) {
          logger.error("cached");
          return accessTokenInfo.accessToken;
        }
      }
    }
    synchronized (lock) {
      // Re-checks inside the lock, since another thread may have stored a fresh token while this
      // one waited.
      if (accessTokenMap.get(appId) != null) {
        accessTokenInfo = (AccessTokenInfo)accessTokenMap.get(appId);
        if (!StringUtils.isEmpty(accessTokenInfo.accessToken)) {
          long curTime = System.currentTimeMillis();
          long passTime = curTime - accessTokenInfo.accessTokenTime;
          logger.error("curTime " + curTime);
          logger.error("passTime " + passTime);
          logger.error("accessTokenInfo.accessTokenTime " + accessTokenInfo.accessTokenTime);
          logger.error("accessTokenInfo.expireTime " + accessTokenInfo.expireTime);
          if (passTime < (accessTokenInfo.expireTime - 3600L) * 1000L) {
            logger.error("cached");
            return accessTokenInfo.accessToken;
          }
        }
      }

      String secret = null;
      try {
        secret = XTServiceConfig.getInstance().getAppSecret(appId);
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        logger.error("secret:" + secret, e);
      }
      // A null or empty secret, or a failed lookup, falls back to a fixed built-in value.
      if ((secret == null) || ("".equals(secret))) {
        secret = "YOUR_APP_SECRET";
      }

      String mcloudHost = XTServiceConfig.getInstance().getXTMcloudUrl();

      String url = mcloudHost + "/openauth2/api/appAuth2" + "?grant_type=client_credential" + "&appid=" + appId + "&secret=" + secret;
      // 不含secret的地址，用于日志和异常信息
      String logUrl = mcloudHost + "/openauth2/api/appAuth2" + "?grant_type=client_credential" + "&appid=" + appId;

      logger.error("getAccessToken ur:l" + logUrl);
      String response = null;
      try {
        response = getMessage(httpRequest, url, appId, secret);
      }
      catch (IOException e) {
        logger.error("url:" + logUrl, e);
        throw new MBosException(ErrorCode.Login_XTGetAccessTokenError, logUrl, e);
      }

      accessTokenInfo = new AccessTokenInfo();
      accessTokenInfo.accessToken = "";
      // An empty or null response throws before anything is cached.
      if (!StringUtil.isNotEmpty(response)) {
        logger.error("response:" + response);
        throw new MBosException(ErrorCode.Login_XTGetAccessTokenError);
      }
      try {
        JSONObject jsonObj = new JSONObject(response);
        if (jsonObj != null) {
          JSONObject obj = null;
          // The expected shape is {"data": {"access_token": ..., "expires_in": ...}}. expires_in
          // is read as a string and parsed as a long.
          if (jsonObj.has("data")) {
            obj = (JSONObject)jsonObj.get("data");
          }
          if (obj == null) {
            String message = "response json no data field, json is:" + response;
            logger.error("getAccessToken ur:l" + logUrl + message);
            throw new MBosException(ErrorCode.Login_XTGetAccessTokenError, new StringBuilder().append("getAccessToken ur:l").append(logUrl).append(message).toString());
          }

          accessTokenInfo.accessToken = obj.getString("access_token");
          accessTokenInfo.expireTime = Long.parseLong(obj.getString("expires_in"));
          // The age is measured from when the response was handled, not from when it was
          // requested.
          accessTokenInfo.accessTokenTime = System.currentTimeMillis();
          synchronized (accessTokenMap) {
            // The token is stored only on this success path. On any failure the map keeps its
            // previous entry.
            accessTokenMap.put(appId, accessTokenInfo);
          }
        }
      } catch (JSONException e) {
        accessTokenInfo.expireTime = 0L;
        accessTokenInfo.accessTokenTime = System.currentTimeMillis();
        String message = "response json parse error, json is:" + response;
        logger.error(message, e);
        throw new MBosException(ErrorCode.Login_XTGetAccessTokenError, message, e);
      } catch (Throwable e) {
        accessTokenInfo.expireTime = 0L;
        accessTokenInfo.accessTokenTime = System.currentTimeMillis();
        String message = "response json error, json is:" + response;
        logger.error(message, e);
        throw new MBosException(ErrorCode.Login_XTGetAccessTokenError, message, e);
      }
    }

    // Reached only after a token was parsed and stored.
    return accessTokenInfo.accessToken;
  }

  /**
   * Returns null for an empty response. A body without openid throws, because that MBosException
   * is caught and rethrown by the catch below.
   */
  public String getOpenId(HttpServletRequest httpRequest, String ticket) {
    String mcloudHost = XTServiceConfig.getInstance().getXTMcloudUrl();
    String url = mcloudHost + "/openauth2/api/getcontext?ticket=" + ticket;
    String response = null;
    try {
      response = getMessage(url);
    } catch (IOException e) {
      String message = mcloudHost;
      logger.error(message + e.getMessage());
      throw new MBosException(ErrorCode.Login_XTGetOpenIdError, message, e);
    }
    logger.error("response:" + response);
    if (StringUtil.isNotEmpty(response)) {
      try {
        JSONObject jsonObj = new JSONObject(response);
        if ((jsonObj != null) && (jsonObj.has("openid"))) {
          return jsonObj.getString("openid");
        }
        String message = new StringBuilder().append("url:").append(url).append(" response json is:").append(response).toString();

        logger.error(message);
        throw new MBosException(ErrorCode.Login_XTGetOpenIdError, message);
      } catch (Exception e) {
        String message = new StringBuilder().append("url:").append(url).append(" response json is:").append(response).toString();

        // An HTML response yields an empty message, so the page is kept out of the exception.
        if ((response.contains("<!DOCTYPE")) || (response.contains("<html>"))) {
          message = "";
        }
        logger.error(e.getMessage(), e);
        throw new MBosException(ErrorCode.Login_XTGetOpenIdError, message, e);
      }
    }
    return null;
  }

  /**
   * Appends access_token when it is non-null. A missing openid returns null, while an empty
   * response throws.
   */
  public String getOpenId(HttpServletRequest httpRequest, String accessToken, String ticket) throws MBosException
  {
    String mcloudHost = XTServiceConfig.getInstance().getXTMcloudUrl();
    String url = mcloudHost + "/openauth2/api/getcontext?ticket=" + ticket;
    // 不含access_token的地址，用于日志和异常信息
    String logUrl = url;
    if (accessToken != null) {
      url = url + "&access_token=" + accessToken;
    }
    String response = null;
    try {
      response = getMessage(url);
    } catch (IOException e) {
      String message = mcloudHost;
      logger.error(message + e.getMessage(), e);
      throw new MBosException(ErrorCode.Login_XTGetOpenIdError, message, e);
    }
    logger.error("response:" + response);
    if (StringUtil.isNotEmpty(response)) {
      try {
        JSONObject jsonObj = new JSONObject(response);
        if ((jsonObj != null) && (jsonObj.has("openid")))
        {
          return jsonObj.getString("openid");
        }
        String message = new StringBuilder().append("url:").append(logUrl).append(" response json is:").append(response).toString();

        logger.error(message);

        return null;
      } catch (Exception e) {
        String message = new StringBuilder().append("url:").append(logUrl).append(" response json is:").append(response).toString();

        logger.error(message, e);
        throw new MBosException(ErrorCode.Login_XTGetOpenIdError, message, e);
      }
    }
    throw new MBosException(ErrorCode.Login_XTGetOpenIdError);
  }

  /**
   * Plain GET with 10-second connect and read timeouts. The status from executeMethod is not
   * checked, so any body is returned as-is, and the connection is released in finally.
   */
  private static String getMessage(String surl)
    throws HttpException, IOException
  {
    String response = null;

    HttpClient http = new HttpClient();
    GetMethod get = null;
    try {
      get = new GetMethod(surl);
      http.setConnectionTimeout(10000);
      http.setTimeout(10000);

      http.executeMethod(get);
      response = get.getResponseBodyAsString();
    } finally {
      if (get != null) {
        get.releaseConnection();
      }
    }

    return response;
  }

  /**
   * Same as the plain GET, plus an authorization header from AppAuth2.appAuth2Treaty.
   */
  private static String getMessage(HttpServletRequest httpRequest, String surl, String appId, String secret)
    throws HttpException, IOException
  {
    String response = null;

    HttpClient http = new HttpClient();
    GetMethod get = null;
    try {
      get = new GetMethod(surl);
      http.setConnectionTimeout(10000);
      http.setTimeout(10000);
      long timestamp = -1L;
      String ts = httpRequest.getParameter("$timestamp$");
      // The caller's "$timestamp$" parameter is used when it parses as a long. Otherwise it stays
      // at -1 and the current time is used instead.
      if (ts != null) {
        try {
          timestamp = Long.parseLong(ts);
        }
        catch (Throwable e) {
        }
      }
      if (timestamp == -1L) {
        timestamp = System.currentTimeMillis();
      }
      String headerValue = AppAuth2.appAuth2Treaty(appId, secret, timestamp);
      get.setRequestHeader("authorization", headerValue);

      http.executeMethod(get);
      response = get.getResponseBodyAsString();
    } finally {
      if (get != null) {
        get.releaseConnection();
      }
    }

    return response;
  }

  /**
   * accessTokenTime is the epoch milliseconds when the token was stored. expireTime is the
   * service's lifetime in seconds.
   */
  private static class AccessTokenInfo
  {
    private String accessToken = null;
    private long accessTokenTime = 0L;
    private long expireTime = 0L;
  }
}
