/*
 * Logs a mobile workflow user into a backend Context and records it in the HTTP session. The
 * single-user paths (login, loginByUserId) call XTLoginHelper directly. batchLoginAndDeal has a
 * longer path. It first reads the batch parameters, from the JSON body or, in cloud mode, from a
 * URL-encoded "parameters" field. It then checks an HMAC-SHA1 signature over the sorted values
 * with a per-eid key. Next it reuses a Context cached in BatchDealSession under the openId, or
 * logs in afresh. Finally it hands the parameters to WorkflowServerBSFInstance for batch
 * processing. The signature check always runs before any login or session reuse.
 */
package com.dornemex.mbos.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.mobile.server.WorkflowServerBSFInstance;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;
import com.dornemex.mbos.session.BatchDealSession;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;
import com.dornemex.mbos.util.SignUtil;
import com.dornemex.mbos.xt.XTServiceConfig;
import com.dornemex.mbos.utils.MBOSVersion;
import com.dornemex.mbos.xt.XTLoginHelper;
import com.dornemex.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class WorkflowLoginAction {
	private static final Logger logger = Logger.getLogger(WorkflowLoginAction.class);

	/**
	 * 直接用eid+openid登录 不用校验
	 */
	public static void login(HttpServletRequest httpRequest, String eid, String openid, String appId) throws Exception {

		// loginEAS writes eid and openid into the HttpSession before it checks openid, and throws
		// MBosException when openid is null.
		Context ctx = loginEAS(httpRequest, eid, appId, openid);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_XT, eid, ctx);
		sessionInfo.put("eid", eid);
		sessionInfo.put("openid", openid);
		sessionInfo.put("appId", appId);
		// The SessionInfo is filled with eid, openid and appId before it is registered, so it
		// carries all three when stored.
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
		// 记录session初始时间
		httpRequest.getSession().setAttribute("sessionTime", System.currentTimeMillis());// 记录时间戳

	}

	/**
	 * Returns the Context from XTLoginHelper.loginByXtId. The session attributes are set even on
	 * the null-openId path that throws.
	 */
	private static Context loginEAS(HttpServletRequest httpRequest, String eid, String appId, String openId) {
		Context ctx = null;
		httpRequest.getSession().setAttribute("eid", eid);
		httpRequest.getSession().setAttribute("openid", openId);
		if (openId == null) {
			throw new MBosException(ErrorCode.Login_XTGetOpenIdError);
		}
		ctx = XTLoginHelper.loginByXtId(httpRequest, eid, openId, false);
		return ctx;
	}

	/**
	 * Logs in by userId with an empty openid. Unlike login, only eid is put into the SessionInfo.
	 */
	public static void loginByUserId(HttpServletRequest httpRequest, String eid, String userId) throws Exception {
		Context ctx = XTLoginHelper.loginByXtId(httpRequest, eid, "", false, userId);
		SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_XT, eid, ctx);
		sessionInfo.put("eid", eid);
		SessionManager.putSessionInfo(httpRequest, sessionInfo);
		// 记录session初始时间
		httpRequest.getSession().setAttribute("sessionTime", System.currentTimeMillis());// 记录时间戳

	}

	/**
	 * Returns the result map from batchDealTodo or batchDealTodoFromFlowCenter. Any sign failure
	 * throws MBosException with Login_LoginEASContextFailed.
	 */
	public static Map batchLoginAndDeal(HttpServletRequest httpRequest) throws Exception {
		Map<String, Object> hashMap = new HashMap<>();
		String reqeid = httpRequest.getParameter("eid");
		String eid = "";
		String openId = "";
		String sourceType = "";
		JSONArray sourceIdsArray = null;
		String batchDealSign = "";
		Map<String, Object> paramObjet = null;
		System.out.println("batchLoginAndDeal reqeid:" + reqeid);

		boolean fromFlowCenter = false;
		String flowCenterAppid = "";
		JSONArray flowCenterBizIdsArray = null;

		if (!MBOSVersion.ISCLOUD) {
			// The whole body is read line by line and joined without line breaks. The expected
			// shape is {"param": {...}, "sign": "..."}.
			BufferedReader rd = new BufferedReader(new InputStreamReader(httpRequest.getInputStream()));
			String line = "";
			String body = "";
			while ((line = rd.readLine()) != null) {
				body += line;
			}
			System.out.println("batchLoginAndDeal pri body:" + body);

			Map<String, Object> params = JSONObject.parseObject(body, new TypeReference<Map<String, Object>>() {
			});

			// The whole param map is kept and later forwarded unchanged as batchDealParam.
			paramObjet = (Map) params.get("param");
			batchDealSign = (String) params.get("sign");

			eid = (String) paramObjet.get("eid");
			openId = (String) paramObjet.get("openId");
			sourceType = (String) paramObjet.get("sourceType");

			sourceIdsArray = (JSONArray) paramObjet.get("sourceIds");

			// 调用千流接口
			if (StringUtils.isEmpty(sourceType) && sourceIdsArray == null) {
				flowCenterAppid = (String) paramObjet.get("appId");
				flowCenterBizIdsArray = (JSONArray) paramObjet.get("bizIds");
				fromFlowCenter = true;
			}
		} else {
			// Cloud requests carry the payload in param0, holding batchDealParam and
			// batchDealSign.
			String parameters = httpRequest.getParameter("parameters");
			String param = URLDecoder.decode(parameters, "utf-8");
			JSONObject paramObject = JSON.parseObject(param);
			JSONObject realparam = paramObject.getJSONObject("param0");
			JSONObject dealParam = realparam.getJSONObject("batchDealParam");
			batchDealSign = realparam.getString("batchDealSign");
			eid = dealParam.getString("eid");
			openId = dealParam.getString("openId");
			sourceType = dealParam.getString("sourceType");

			sourceIdsArray = dealParam.getJSONArray("sourceIds");
			// 调用千流接口
			if (StringUtils.isEmpty(sourceType) && sourceIdsArray == null) {
				flowCenterAppid = dealParam.getString("appId");
				flowCenterBizIdsArray = dealParam.getJSONArray("bizIds");
				fromFlowCenter = true;
			} else {
				// In cloud mode paramObjet is set only on the non-flow-center path, by re-parsing
				// dealParam into a plain Map.
				paramObjet = JSONObject.parseObject(dealParam.toJSONString(),
						new TypeReference<Map<String, Object>>() {
						});
			}
			System.out.println("batchLoginAndDeal cloud param:" + param);
		}
		// 调用千流接口
		if (fromFlowCenter) {
			// Substitutes the flow-center values so that the signature is computed over appId and
			// bizIds.
			sourceType = flowCenterAppid;
			sourceIdsArray = flowCenterBizIdsArray;
		}
		// A non-empty eid request parameter overrides the body's eid. It therefore decides which
		// signKey is looked up. For example, a query eid "200" with a body eid "100" gives "200".
		if (!StringUtils.isEmpty(reqeid) && !reqeid.equals(eid)) {
			eid = reqeid;
		}
		System.out.println("batchLoginAndDeal real eid :" + eid);
		boolean check = checkSign(eid, openId, sourceType, sourceIdsArray, batchDealSign);
		System.out.println("batchLoginAndDeal check :" + check);
		if (!check) {
			logger.error("batchDealLogin ：SIGN校验失败");
			throw new MBosException(ErrorCode.Login_LoginEASContextFailed);
		}

		// sourceType (or appId on the flow-center path) is passed on as loginEAS's appId argument.
		Context ctx = loginEASFromBatchDeal(httpRequest, eid, openId, sourceType);
		System.out.println("batchLoginAndDeal real ctx :" + ctx);
		WorkflowServerBSFInstance instance = WorkflowServerBSFInstance.getInstance(ctx);
        // 调用千流接口
        if (fromFlowCenter) {
            hashMap=instance.batchDealTodoFromFlowCenter(flowCenterBizIdsArray);
        }
        else {
            hashMap.put("batchDealParam", paramObjet);
            hashMap = instance.batchDealTodo(hashMap);
        }
		System.out.println("batchLoginAndDeal real hashMap :" + hashMap);
		return hashMap;
	}

	private static Context loginEASFromBatchDeal(HttpServletRequest httpRequest, String eid, String openId, String sourceType) {
		Context ctx = null;
		// The cache is keyed by openId. The cached Context is used only if the session's
		// batchDealUser attribute equals openId.
		HttpSession session = BatchDealSession.getInstance().getSession(openId);
		if (session != null) {
			try {
				String sessionOpenid = (String) session.getAttribute("batchDealUser");
				if (openId != null && openId.equals(sessionOpenid)) {
					SessionInfo sessionInfo = (SessionInfo) session.getAttribute("_BatchDealSession_");
					ctx = sessionInfo.getContext();
				}
			} catch (Exception e) {
				System.out.println("batchLoginAndDeal getSession Attribute Error :" + e.getMessage());
			}
		}

		if (ctx == null) {
			System.out.println("batchLoginAndDeal ctx is null,going to login:" + openId);
			ctx = loginEAS(httpRequest, eid, sourceType, openId);
			SessionInfo sessionInfo = new SessionInfo(WebFrom.FROM_XT, eid, ctx);
			HttpSession newSession = httpRequest.getSession();
			// Stores the new Context in the current session and registers that session under
			// openId for later batch calls.
			newSession.setAttribute("_BatchDealSession_", sessionInfo);
			BatchDealSession.getInstance().addSession(openId, newSession);
		}
		return ctx;
	}

	private static boolean checkSign(String eid, String openId, String sourceType, JSONArray sourceIds, String sign) {
		// The key comes from the WFMessage public-account property "signKey" for this eid, with ""
		// as the default.
		String signKey = XTServiceConfig.getInstance().getPubAcctProperty(eid, "WFMessage", "signKey", "");
		try {
			String mySign = genSign(signKey, openId, sourceType, sourceIds);
			// A null sign or null sourceIds raises an exception inside this try, so the check
			// returns false instead of throwing.
			if (sign.equals(mySign)) {
				return true;
			}
		} catch (Exception e) {
			logger.error("BatchDealLoginAction ：SIGN校验失败", e);
		}
		return false;
	}

	private static String genSign(String signKey, String openId, String sourceType, JSONArray sourceIds) throws Exception {
		// The values are openId, sourceType and each sourceId.
		List<String> vals = new ArrayList<>();
		vals.add(openId);
		vals.add(sourceType);
		if (!sourceIds.isEmpty()) {
			for (int i = 0; i < sourceIds.size(); i++) {
				String sourceId = sourceIds.getString(i);
				vals.add(sourceId);
			}
		}

		// The values are sorted lexicographically, so the result does not depend on field order.
		// For example, "u1", "b", ["a2","a1"] becomes a1, a2, b, u1. A null value makes compareTo
		// throw.
		Collections.sort(vals, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		// The sorted values are passed to StringUtils.arrayToString with "&", and that string is
		// signed by SignUtil.genHmacSHA1 using signKey.
		String sortedVal = StringUtils.arrayToString(vals.toArray(), "&");
		return SignUtil.genHmacSHA1(sortedVal, signKey);
	}

}
