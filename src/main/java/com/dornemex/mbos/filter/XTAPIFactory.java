/*
 * Chooses an XTAPI client. An mcloud URL starting with "https" (any case) always gets the https
 * client. Otherwise "old" (any case) gets XTAPI_Old, and anything else gets XTAPI_Latest.
 */
package com.dornemex.mbos.filter;

import com.dornemex.mbos.util.StringUtils;
import com.dornemex.mbos.xt.XTServiceConfig;

public class XTAPIFactory {

  public static XTAPI getXTAPI(String version)
  {
    String mcloudHost = XTServiceConfig.getInstance().getXTMcloudUrl();
    if ((!StringUtils.isEmpty(mcloudHost)) && 
      (mcloudHost.toLowerCase().indexOf("https") == 0))
    {
      return new XTAPI_https();
    }

    if ("old".equalsIgnoreCase(version)) {
      return new XTAPI_Old();
    }
    return new XTAPI_Latest();
  }

  public XTAPI getDefaultXTAPI()
  {
    return new XTAPI_Latest();
  }
}
