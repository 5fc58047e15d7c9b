/*
 * Version 1.11 of the service API adds bill image submission, image state lookup and default query
 * loading to what 1.10 provides. The image methods take the Context of the current session,
 * URL-decode their request values and hand the work to an IBillImage created by reflection on each
 * call. Any exception there is logged and turned into the string "false". getDefaultQuery finds
 * the default query pk for a bostype, loads that query and returns it as JSON, or returns an empty
 * string on BOSException.
 */
package com.dornemex.mbos.apiserver.impl.V111;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.json.JSONUtils;
import com.dornemex.mbos.api.ServiceApi_V111;
import com.dornemex.mbos.apiserver.impl.V110.ServiceApi_V110_Impl;
import com.dornemex.mbos.apiserver.impl.v107.IBillImage;
import com.dornemex.mbos.json.JSONExt;
import com.dornemex.mbos.metadata.Utils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceApi_V111_Impl extends ServiceApi_V110_Impl implements ServiceApi_V111 {
	private Logger logger = Logger.getLogger(ServiceApi_V111_Impl.class);

	@Override
	public String getVersion() {
		return "1.11";
	}

	private IBillImage getBillImageInstance() throws Exception {
		// The implementation class is loaded by name at run time, and a fresh instance is made on
		// each call. If it cannot be loaded or is not an IBillImage, the exception reaches the
		// caller's catch block and yields "false".
		Class c = Class.forName("com.dornemex.mbos.easapi.ws.BillImageImpl");
		return (IBillImage) c.newInstance();
	}

	/**
	 * 提交单据图片到影像系统
	 * 
	 * @return
	 * @throws IOException
	 */
	public String submit2ImageSysNew(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid = map.get("boid");
		// The one-argument URLDecoder.decode uses the platform default charset.
		boid = URLDecoder.decode(boid);
		String orgid = map.get("orgid");
		String type = map.get("type");
		JSONArray ja = null;
		String ids = null;
		ids = map.get("imgIds");
		// imgIds is a URL-encoded JSON array. For ["a1","b2"] the loop yields the array
		// {"a1","b2"}, with each element turned into a String by toString.
		ja = JSON.parseArray(URLDecoder.decode(ids));
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < ja.size(); i++) {
			list.add(ja.get(i).toString());
		}
		String[] imgIds = list.toArray(new String[list.size()]);
		String result = "";
		try {
			result = getBillImageInstance().submit2ImageSysNew(ctx, boid, orgid, type, imgIds);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get "false" instead of an exception for any failure in the image service.
			result = "false";
			logger.error("submit2ImageSysNew error ", e);
		}
		return result;
	}

	/**
	 * 获取影像存储状态
	 */
	public String getImageState(Map<String, String> map) throws IOException {
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String boid = map.get("boid");
		boid = URLDecoder.decode(boid);
		String result = "";
		try {
			// The bill id is passed to the image service as decoded, and its state value is
			// returned unchanged.
			result = getBillImageInstance().getImageStateValue(ctx, boid);
		} catch (Exception e) {
			e.printStackTrace();
			result = "false";
			logger.error("getImageState error ", e);
		}
		return result;
	}

	// 获取单据表头bostype的缺省查询方案
	public String getDefaultQuery(Map<String, String> paramMap) throws IOException {
		try {
			String bostype = paramMap.get("bostype");
			SessionInfo sessionInfo = SessionManager.currentSessionInfo();
			Context ctx = sessionInfo.getContext();
			// The default query pk for the bostype is resolved first and then loaded into a map,
			// which is serialized with the shared Gson setup.
			String pk = Utils.getDefaultQuerypk(ctx, bostype);
			Map result = Utils.loadQuery(ctx, pk);
			return JSONUtils.convertObjectToJson(ctx, result, JSONExt.getGson());
		} catch (BOSException e) {
			logger.error(e.getMessage(), e);
		}
		// Reached only when a BOSException was caught, in which case the client receives an empty
		// string.
		return "";
	}
}
