/*
 * Keeps one ServiceApi implementation per protocol version, built once in the static initializer
 * and keyed by version strings "1.00" through "1.22". Callers pick an implementation with getAPI
 * for a version the client asks for, or with getCurrentAPI for the newest one. getLittleVersion
 * decides which version to use by taking the numerically lower of the client and server versions.
 * The newest implementation is held in currentApi and is also registered under "1.22", so both
 * lookup paths return the same object.
 */
package com.dornemex.mbos.apiserver;

import com.dornemex.mbos.api.ServiceApi;
import com.dornemex.mbos.apiserver.impl.V110.ServiceApi_V110_Impl;
import com.dornemex.mbos.apiserver.impl.V111.ServiceApi_V111_Impl;
import com.dornemex.mbos.apiserver.impl.v100.ServiceApi_V100_Impl;
import com.dornemex.mbos.apiserver.impl.v101.ServiceApi_V101_Impl;
import com.dornemex.mbos.apiserver.impl.v102.ServiceApi_V102_Impl;
import com.dornemex.mbos.apiserver.impl.v103.ServiceApi_V103_Impl;
import com.dornemex.mbos.apiserver.impl.v104.ServiceApi_V104_Impl;
import com.dornemex.mbos.apiserver.impl.v105.ServiceApi_V105_Impl;
import com.dornemex.mbos.apiserver.impl.v106.ServiceApi_V106_Impl;
import com.dornemex.mbos.apiserver.impl.v107.ServiceApi_V107_Impl;
import com.dornemex.mbos.apiserver.impl.v108.ServiceApi_V108_Impl;
import com.dornemex.mbos.apiserver.impl.v109.ServiceApi_V109_Impl;
import com.dornemex.mbos.apiserver.impl.v112.ServiceApi_V112_Impl;
import com.dornemex.mbos.apiserver.impl.v113.ServiceApi_V113_Impl;
import com.dornemex.mbos.apiserver.impl.v114.ServiceApi_V114_Impl;
import com.dornemex.mbos.apiserver.impl.v115.ServiceApi_V115_Impl;
import com.dornemex.mbos.apiserver.impl.v116.ServiceApi_V116_Impl;
import com.dornemex.mbos.apiserver.impl.v117.ServiceApi_V117_Impl;
import com.dornemex.mbos.apiserver.impl.v118.ServiceApi_V118_Impl;
import com.dornemex.mbos.apiserver.impl.v119.ServiceApi_V119_Impl;
import com.dornemex.mbos.apiserver.impl.v120.ServiceApi_V120_Impl;
import com.dornemex.mbos.apiserver.impl.v121.ServiceApi_V121_Impl;
import com.dornemex.mbos.apiserver.impl.v122.ServiceApi_V122_Impl;

import java.util.HashMap;

public class APIServerFactory {
	
	/**
	 * Static initializers run in source order, so this instance exists before the static block
	 * below runs; the "1.22" entry reuses it instead of building a second one.
	 */
	static private ServiceApi currentApi = new ServiceApi_V122_Impl();
	
	static private HashMap<String,ServiceApi> apiMap = new HashMap<String,ServiceApi>();
	
	static
	{
		// Keys are exact strings with a two-digit minor part, so a lookup for "1.1" finds nothing
		// and only "1.10" matches.
		apiMap.put("1.00", new ServiceApi_V100_Impl());
		apiMap.put("1.01", new ServiceApi_V101_Impl());
		apiMap.put("1.02", new ServiceApi_V102_Impl());
		apiMap.put("1.03", new ServiceApi_V103_Impl());
		apiMap.put("1.04", new ServiceApi_V104_Impl());
		apiMap.put("1.05", new ServiceApi_V105_Impl());
		apiMap.put("1.06", new ServiceApi_V106_Impl());
		apiMap.put("1.07", new ServiceApi_V107_Impl());
		apiMap.put("1.08", new ServiceApi_V108_Impl());
		apiMap.put("1.09", new ServiceApi_V109_Impl());
		apiMap.put("1.10", new ServiceApi_V110_Impl());
		apiMap.put("1.11", new ServiceApi_V111_Impl());
		apiMap.put("1.12", new ServiceApi_V112_Impl());
		apiMap.put("1.13", new ServiceApi_V113_Impl());
		apiMap.put("1.14", new ServiceApi_V114_Impl());
		apiMap.put("1.15", new ServiceApi_V115_Impl());
		apiMap.put("1.16", new ServiceApi_V116_Impl());
		apiMap.put("1.17", new ServiceApi_V117_Impl());
		apiMap.put("1.18", new ServiceApi_V118_Impl());
		apiMap.put("1.19", new ServiceApi_V119_Impl());
		apiMap.put("1.20", new ServiceApi_V120_Impl());
		apiMap.put("1.21", new ServiceApi_V121_Impl());
		apiMap.put("1.22", currentApi);
	}
	
	
	/**
	 * Plain map lookup, so an unknown or differently formatted version yields null, which the
	 * caller must handle.
	 */
	static public ServiceApi getAPI(String version)
	{
		return apiMap.get(version);
	}
	
	static public ServiceApi getCurrentAPI()
	{
		return currentApi;
	}
	
	static public String getCurrentVersion()
	{
		return currentApi.getVersion();
	}
	
	/**
	 * Returns the lower of the client version and the current server version.
	 * @param clientVersion
	 * @return
	 */
	static public String getLittleVersion(String clientVersion){
		// Both versions are parsed as doubles, so a non-numeric string throws
		// NumberFormatException. Example: client "1.05" against server "1.22" gives 1.05 < 1.22
		// and returns "1.05", while client "1.30" returns the server's "1.22". Equal values also
		// return the server string. The two-digit minor format used by the keys keeps numeric
		// order in line with version order.
		String serverVersion = getCurrentVersion();
		Double clientV = Double.parseDouble(clientVersion);
		Double serverV = Double.parseDouble(serverVersion);
		return clientV<serverV?clientVersion:serverVersion;
	}
}
