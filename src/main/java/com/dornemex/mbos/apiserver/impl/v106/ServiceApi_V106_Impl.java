/*
 * Adds getActBounds to the 1.05 service and reports the API version as 1.06. getActBounds returns
 * the activity rectangles and hover tips of a workflow process diagram as JSON. The process
 * instance id is taken from the request or, when absent, from the first running or else historical
 * instance of a bill id. Bounds come from a local WfProcDiagramEncoder, falling back to the remote
 * encoder facade. Each activity's performers are joined and passed to WfMonitorImageUIFacade to
 * fetch its tip text.
 */
package com.dornemex.mbos.apiserver.impl.v106;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.workflow.ProcessInstInfo;
import com.dornemex.bos.workflow.monitor.IWfProcDiagramEncoderFacade;
import com.dornemex.bos.workflow.monitor.WfFacadeUtilFactory;
import com.dornemex.bos.workflow.monitor.WfProcDiagramEncoder;
import com.dornemex.bos.workflow.monitor.app.WfMonitorImageUIFacade;
import com.dornemex.bos.workflow.service.ormrpc.EnactmentServiceFactory;
import com.dornemex.eas.cp.eip.sso.util.EASWebContextUtil;
import com.dornemex.mbos.api.ServiceApi_V106;
import com.dornemex.mbos.apiserver.impl.v105.ServiceApi_V105_Impl;
import com.dornemex.mbos.exception.ExceptionUtils;
import com.dornemex.mbos.session.SessionInfo;
import com.dornemex.mbos.session.SessionManager;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ServiceApi_V106_Impl extends ServiceApi_V105_Impl implements ServiceApi_V106{

	private Logger logger = Logger.getLogger(ServiceApi_V105_Impl.class);
	
	@Override
	public String getVersion() {
		return "1.06";
	}

	@SuppressWarnings("rawtypes")
	public String getActBounds(Map<String, String> paramMap) throws IOException{
		SessionInfo sessionInfo = SessionManager.currentSessionInfo();
		Context ctx = sessionInfo.getContext();
		String procInstId =  paramMap.get("procInstId");
		
		if(procInstId == null){//如果流程实例id为空，表示查询待办或者历史单据里的
			String billid = paramMap.get("billid");
			billid = URLDecoder.decode(billid, "utf-8");
			try{
				ProcessInstInfo[] procs = EnactmentServiceFactory.createEnactService(ctx).getProcessInstanceByHoldedObjectId(billid);
				if(procs.length==0) { //If no wf instance is running, it may be retrieving the wf which is in historical state
					// When neither lookup finds an instance, procs[0] throws, and the catch wraps
					// that like any other lookup failure.
					procs = EnactmentServiceFactory.createEnactService(ctx).getAllProcessInstancesByBizobjId(billid);
				}
				
				procInstId = procs[0].getProcInstId();
				
			}catch(Exception e){
				throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
			}

		}else{
			procInstId = URLDecoder.decode(procInstId, "utf-8");
		}
		

		Locale locale = ctx.getLocale();   
		String notSelectActivity  = "";
        if (locale.equals(new Locale("l1"))) { //$NON-NLS-1$
       	 notSelectActivity = "Please select a activity first!"; //$NON-NLS-1$
        }
        else if (locale.equals(new Locale("l3"))) { //$NON-NLS-1$
       	 notSelectActivity= "請單擊活動圖標，選擇一個活動!"; //$NON-NLS-1$
        }
        else {
       	 notSelectActivity = "请单击活动图标, 选择一个活动!"; //$NON-NLS-1$
        }
        
		EASWebContextUtil.initRpcConfig(ctx);
		Map map = null;
		try {
			// Any exception from the local encoder triggers the remote facade; only a BOSException
			// from the remote call is wrapped and thrown, and the local exception's trace is
			// printed only after the remote call succeeds.
			WfProcDiagramEncoder encoder = new WfProcDiagramEncoder(procInstId, ctx);
			map = encoder.getActBounds();
		} catch (Exception localException) {
			try{
				IWfProcDiagramEncoderFacade encoder = WfFacadeUtilFactory.createRemoteWfProcDiagramEncoder();
				map = encoder.getActBounds(procInstId);
			}catch(BOSException e){
				e.printStackTrace();
				throw new ExceptionUtils(logger).wrapMbosException(e, ctx);
			}
			localException.printStackTrace();
		}
        
        
        //以下代码主要是获取流程简图的tips信息
        Map performers = null;
        Set currentActDefs = null;
        List actsHasAppended = null;
        if(map!=null){
            // The encoder map mixes activity-id keys holding Rectangles with special keys;
            // "{performer}" maps each activity id to its performer list, which the tip lookup
            // below uses.
            performers = (Map)map.get("{performer}");
            currentActDefs = (Set)map.get("{openActDefs}");
            actsHasAppended = (List)map.get("{appendedActs}");
        }
        
        Map rectMap = new HashMap();
        Map tipsMap  = new HashMap();
        if(map!=null){
        	Iterator iter = map.keySet().iterator();
        	while(iter.hasNext() ){
        		String id = (String) iter.next();
        		// Skips the ".width" entries and the special performer/openActDefs/appendedActs
        		// keys; every other key is treated as an activity id whose value is cast to
        		// Rectangle.
        		if(id.endsWith(".width")
        				|| id.indexOf("performer")>-1
        				|| id.indexOf("openActDefs")>-1
        				|| id.indexOf("appendedActs")>-1 )
        			continue;
        		Rectangle rect = (Rectangle)map.get(id);
        		rectMap.put(id, rect);
        		
        		List list = (List)performers.get(id );
                StringBuffer actids = new StringBuffer();
                // Joins the activity's performers with ';', e.g. ["u1", "u2"] becomes "u1;u2"; no
                // performers gives an empty string.
                if (list != null && list.size() > 0) {
                	for ( int i = 0; i < list.size(); i++) {
                		Object obj = list.get(i);
                		if (actids.length() > 0) {
                			actids.append(";"); //$NON-NLS-1$
                		}
                		actids.append(obj);
                	}
                }
                

                
                String tips = "";
            	// A failed tip lookup leaves an empty tip, so one activity cannot fail the whole
            	// response.
            	try {
					tips = new WfMonitorImageUIFacade(ctx).getActTips(procInstId, id, actids.toString());
				} catch (Exception e) {
				}
        		tipsMap.put(id, tips);
        	}
        }
        
        // The raw encoder map is returned alongside the filtered rectMap and tipsMap, and the
        // result is serialized with fastjson rather than the Gson path used in the parent class.
        Map re = new HashMap();
        re.put("map", map);
        re.put("rectMap", rectMap);
        re.put("tipsMap", tipsMap);
        
        return JSON.toJSONString(re);
	}
	
}
