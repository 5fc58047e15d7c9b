/*
 * Contract for clients that fetch an access token and resolve a login ticket to an openid, plus a
 * version label.
 */
package com.dornemex.mbos.filter;

import javax.servlet.http.HttpServletRequest;

public abstract interface XTAPI {
  public abstract String getVersion();

  public abstract String getAccessToken(HttpServletRequest httpRequest, String appId, String ticket);

  public abstract String getOpenId(HttpServletRequest httpRequest, String ticket);

  public abstract String getOpenId(HttpServletRequest httpRequest, String accessToken, String ticket);
}
