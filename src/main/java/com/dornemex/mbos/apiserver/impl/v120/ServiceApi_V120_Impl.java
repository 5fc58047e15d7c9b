/*
 * Lets a client update its user-monitor entry for API version 1.20. updetaOpenWindows finds the
 * registry record for the current session's context ID, stores the given pagePath as the open
 * window title, and writes the record back through the remote user monitor.
 */
package com.dornemex.mbos.apiserver.impl.v120;

import com.dornemex.bos.Context;
import com.dornemex.eas.base.usermonitor.UMRegistryInfo;
import com.dornemex.eas.base.usermonitor.UserMonitorFactory;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.mbos.api.ServiceApi_V120;
import com.dornemex.mbos.apiserver.impl.v119.ServiceApi_V119_Impl;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.util.StringUtils;

import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V120_Impl extends ServiceApi_V119_Impl implements ServiceApi_V120 {
	private Logger logger = Logger.getLogger(ServiceApi_V120_Impl.class);

	@Override
	public String getVersion() {
		return "1.20";
	}

	/**
	 * 更新用户监控中当前会话的打开窗口标题
	 */
	public void updetaOpenWindows(Map<String, String> paramMap) throws Exception {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String pagePath = paramMap.get("pagePath");
		String ip = paramMap.get("ip");

		logger.error("updetaOpenWindows pagePath:"+pagePath);
		// Without a context ID or a non-empty pagePath the method returns silently and changes
		// nothing.
		if(null != ctx && null != ctx.getContextID()){
			logger.error("updetaOpenWindows ContextID():"+ctx.getContextID());

			if(!StringUtils.isEmpty(pagePath)){
				UMRegistryInfo userInfo = null;
				try {
					userInfo = ((UMRegistryInfo)
							UserMonitorFactory.getRemoteInstance().getValue(ctx.getContextID()));
				} catch (EASBizException e) {
					// A failed lookup is only logged and leaves userInfo null, which skips the
					// update below.
					logger.error(e.getMessage());
				}

				if(null != userInfo){
					userInfo.setOpenWindowTitle(pagePath);
					if(null != ip && "0.0.0.0".equals(userInfo.getClientIPAddress())){ //客户端IP为0.0.0.0时用传入的ip替换
						// A null ip or any real recorded address leaves the IP unchanged.
						userInfo.setClientIPAddress(ip);
					}
					try {
						UserMonitorFactory.getRemoteInstance().update(userInfo);
					} catch (EASBizException e) {
						// Update errors are only logged, so the caller sees success even when the
						// record was not saved.
						logger.error(e.getMessage());
					}
				}
			}
		}
	}

}
