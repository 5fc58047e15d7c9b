/*
 * Sends LightDeploy deploy and delete calls to the other servers of an RPC cluster, and offers
 * static HTTP GET and POST helpers. The constructor captures the remote server list once from the
 * latest RPCServerView, skipping servers whose connection failed, servers without a URL and
 * servers that match this process. With no view the list is null and the calls go to a local
 * LightDeploy. Otherwise each call creates an ILightDeploy proxy per remote server by
 * implementation class name, and the local server is not called at all. Each HTTP helper creates a
 * new client with 5000 ms timeouts and closes it afterwards.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.alibaba.fastjson.JSON;
import com.dornemex.bos.rpc.io.loadbalance.IRPCServer;
import com.dornemex.bos.rpc.io.loadbalance.RPCServerView;
import com.dornemex.bos.rpc.io.server.IServer;
import com.dornemex.bos.rpc.io.server.ServerManager;
import com.dornemex.bos.rpcwrapper.RPCEngineFactory;
import com.dornemex.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class lightDeployUtil {

		private String localIP = null;
		private String localServerName = null;
		/**
		 * null means no RPC view was available; an empty list means a view existed but every
		 * server was skipped, so the cluster methods call nothing.
		 */
		private List<ServerInfo> list = null;

		/**
		 * The list is fixed for the life of the instance, so cluster changes after construction
		 * are not seen.
		 */
		public lightDeployUtil(){
			if(list == null){
				list = getRemoteServerList();
			}
		}
		
		
		
		/**
		 * 
		 *  集群环境部署信息
		 */
		public List deploy(Map map){
			// lists is overwritten on each iteration, so only the last server's result is
			// returned, and with an empty server list the result is null.
			List lists = null;
			if(list==null){
				LightDeploy ld = new LightDeploy();
				lists = ld.deploy(map);
			}else{
				for(int i=0;i<list.size();i++){
					ServerInfo  serverInfo  = (ServerInfo)list.get(i);
					ILightDeploy ld = (ILightDeploy)RPCEngineFactory.getEngine(serverInfo.getUrl())
					.createObject("com.dornemex.mbos.light.deploy.handle.LightDeploy", ILightDeploy.class);
					lists = ld.deploy(map);
				}
			}
			return lists;
		}
		
		/**
		 * An exception from any server propagates and stops the loop, so later servers are not
		 * processed; with an empty list nothing runs and "success" is still returned.
		 */
		public String deleteDbinfo(String eid) throws Exception{
			if(list==null){
				LightDeploy ld = new LightDeploy();
				ld.deleteDbinfo(eid);
			}else{
				for(int i=0;i<list.size();i++){
					ServerInfo  serverInfo  = (ServerInfo)list.get(i);
					ILightDeploy ld = (ILightDeploy)RPCEngineFactory.getEngine(serverInfo.getUrl())
					.createObject("com.dornemex.mbos.light.deploy.handle.LightDeploy", ILightDeploy.class);
					ld.deleteDbinfo(eid);
				}
			}
			return "success";
		}
		
		/**
		 * Same dispatch and failure behavior as deleteDbinfo(eid), without the eid argument.
		 */
		public String deleteDbinfo() throws Exception{
			if(list==null){
				LightDeploy ld = new LightDeploy();
				ld.deleteDbinfo();
			}else{
				for(int i=0;i<list.size();i++){
					ServerInfo  serverInfo  = (ServerInfo)list.get(i);
					ILightDeploy ld = (ILightDeploy)RPCEngineFactory.getEngine(serverInfo.getUrl())
					.createObject("com.dornemex.mbos.light.deploy.handle.LightDeploy", ILightDeploy.class);
					ld.deleteDbinfo();
				}
			}
			return "success";
		}
		
		



		/*
		 * 
		 * 分布式环境中其他服务器的信息
		 */
		class ServerInfo {
			/**
			 * Only url is read in this class; IP and serverName are kept alongside it.
			 */
			private String url;
			private String IP;
			private String serverName;

			public ServerInfo(String url, String IP, String serverName) {
				this.url = url;
				this.IP = IP;
				this.serverName = serverName;
			}

			public String getUrl() {
				return url;
			}

			public String getIP() {
				return IP;
			}

			public String getServerName() {
				return serverName;
			}

		}

		private List<ServerInfo> getRemoteServerList() {
			List<ServerInfo> ls = new ArrayList<ServerInfo>();
			RPCServerView sv = RPCServerView.getLast();
			if (sv == null) {
				return null;
			}
			IRPCServer[] ss = sv.getServers();
			for (int i = 0; i < ss.length; i++) {
				IRPCServer s = ss[i];
				String url = s.getUrl();
				//分布式环境中，排除自己
				if (s.connectionFailed() || StringUtils.isEmpty(url) || isLocal(url)) {
					continue;
				}

				String serverName = s.getName();
				String IP = url.split("//")[1].split(":")[0];
				ServerInfo serverInfo = new ServerInfo(url, IP, serverName);
				ls.add(serverInfo);
			}
			return ls;

		}

		/**
		 * Returns true when any server registered with ServerManager matches the URL.
		 */
		private boolean isLocal(String url) {
			IServer[] servers = ServerManager.listServers();
			for (int i = 0; i < servers.length; i++) {
				if (servers[i].match(url))
					return true;
			}
			return false;
		}
		
		
		//get
		public static String getMessage(String surl ) {
			DefaultHttpClient httpClient = null;
			HttpGet httpGet = null;
			Object result = "";
		
			try {
				httpClient = createSingleHttpClient();
				httpGet = new HttpGet(surl);
				httpGet.addHeader("Connection", "close");

				HttpResponse response = httpClient.execute(httpGet);
				if (response != null) {
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						result = EntityUtils.toString(resEntity, "utf-8");
					}
				}
			} catch (Exception t) {
				result = t.getMessage() != null ? t.getMessage() : t.toString();
			} finally {
				if (httpGet != null) {
					httpGet.releaseConnection();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			}
			return result.toString();
		}
		
		private static DefaultHttpClient createSingleHttpClient() throws Exception {
			DefaultHttpClient client = new DefaultHttpClient();
			HostConfiguration hostConfig = new HostConfiguration();
			client.getParams().setParameter("http.connection.timeout", 5000);
			client.getParams().setParameter("http.socket.timeout", 5000);
			return client;
		}
		
		
		/**
		 * Unlike getMessage, exceptions propagate, and a missing response or entity gives null.
		 * The JSON Content-Type is added before the caller's headers, and addHeader appends, so a
		 * caller's Content-Type is sent as a second header.
		 */
		public static String httpsPost(String url,Map<String,String> reqHead,Map<String,String> paramMap) throws ParseException, IOException, Exception{
			DefaultHttpClient httpClient = null;
			HttpPost httpPost = null;
			try {
				httpClient = createSingleHttpClient();
				// 创建HttpPost
				httpPost = new HttpPost(url);
				httpPost.addHeader("Connection", "close");
				httpPost.addHeader("Content-Type", "application/json");
				
				 // 设置header
				if (reqHead != null) {
					Set<String> keySet = reqHead.keySet();
					for (String key : keySet) {
						httpPost.addHeader(key, reqHead.get(key));
					}
				}
				// 设置入参
				if (paramMap != null) {
					// paramMap is sent as one JSON object; a null map sends no body.
					String jsonString = JSON.toJSONString(paramMap);
					StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
					// 将请求体内容加入请求中;
					httpPost.setEntity(stringEntity);
				}
				
				HttpResponse response = httpClient.execute(httpPost);
				if (response == null) {
					return null;
				}
				HttpEntity resEntity = response.getEntity();
				if (resEntity == null) {
					return null;
				}
				return EntityUtils.toString(resEntity, "utf-8");
			} finally {
				if (httpPost != null) {
					httpPost.releaseConnection();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			}
		}
		
		
		/**
		 * Same contract as httpsPost but as a GET with no body and no default Content-Type.
		 */
		public static String httpsGet(String surl, HashMap<String, String> reqHead) throws ParseException, IOException, Exception{
			DefaultHttpClient httpClient = null;
			HttpGet httpGet = null;
			try {
				httpClient = createSingleHttpClient();
				httpGet = new HttpGet(surl);
				httpGet.addHeader("Connection", "close");
				if (reqHead != null) {
					Set<String> keySet = reqHead.keySet();
					for (String key : keySet) {
						httpGet.addHeader(key, reqHead.get(key));
					}
				}
				HttpResponse response = httpClient.execute(httpGet);
				if (response == null) {
					return null;
				}
				HttpEntity resEntity = response.getEntity();
				if (resEntity == null) {
					return null;
				}
				return EntityUtils.toString(resEntity, "utf-8");
			} finally {
				if (httpGet != null) {
					httpGet.releaseConnection();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			}
		}

}
