/*
 * Holds the Redis server list and password, loaded lazily from a properties file whose path comes
 * from Config, and lets RedisCache rewrite them during failover. Servers come from
 * semicolon-separated host:port entries under "server" and passwords from "requirepass". getServer
 * forces a fresh load, while setconfig replaces both in the rotated order.
 */
package com.dornemex.mbos.redis;

import com.dornemex.mbos.config.Config;
import com.dornemex.mbos.exception.ErrorCode;
import com.dornemex.mbos.exception.MBosException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import redis.clients.jedis.HostAndPort;

public class RedisConfig {
	private static Logger logger = Logger.getLogger(RedisConfig.class);
	
	private static List<HostAndPort> servers = null;
	private static String password = null;
	private static String server = null;
	
	public static synchronized List<HostAndPort> getServerList() {
		if(servers == null) {
			initConfig();
		}
		return servers;
	}
	
	public static String getPassWord() {
		// Loads only when no server list is cached; a file without requirepass leaves this null,
		// which callers treat as no password.
		if(password == null) {
			initConfig();
		}
		return password;
	}
	
	public static String getServer(){
		// Clearing the cached list makes initConfig re-read the file, discarding any order set by
		// setconfig.
		servers = null;
		initConfig();
		return server;
	}
	
	public static synchronized void setconfig(String [] host,String [] passwords){
		// Joins passwords back into the file format: {q, p, ""} becomes "q;p;".
		String psd = "";
		for(int i=0;i<passwords.length;i++){
			if(i>0)
				psd+=";";
			psd+=passwords[i];
		}
		password=psd;
		servers=null;
			parseServer(host);
	
	}
	
	private static synchronized void initConfig() {
		if(servers == null) {
			String file = Config.getInstance().getRedisConfig();
			Properties prop = new Properties();
			FileInputStream in = null;
			try {
				 in = new FileInputStream(file);	 
				prop.load(in);
				server = prop.getProperty("server");
				password = prop.getProperty("requirepass");
				// Limit -1 keeps a trailing empty entry, which parseServer then logs and skips.
				String [] parts = server.split(";", -1);
				parseServer(parts);
			} catch (IOException e) {
				throw new MBosException(ErrorCode.Config_RedisConfig, "redis config file not exists.");
			} finally {
				if(in!= null) {
					try {
						in.close();
					} catch(Throwable t) {}
				}
			}
		}
	}

	
	private static void parseServer(String[] parts) {
		try {
			for(int i = 0 ; i < parts.length ; i++) {
				// Entries not of the form host:port are logged and skipped, while a non-numeric
				// port is reported as a config error. Entries are appended, so callers clear
				// servers first.
				String[] hap = parts[i].split(":");
				if(hap.length != 2) {
					logger.error("wrong redis config:" + parts[i]);
					continue;
				}
				if(servers == null)
					servers = new ArrayList<HostAndPort>();
				servers.add(new HostAndPort(hap[0], Integer.parseInt(hap[1])));
			}
		} catch(Throwable t) {
			throw new MBosException(ErrorCode.Config_RedisConfig, "error parse redis server:" + server);
		}
	}
}
