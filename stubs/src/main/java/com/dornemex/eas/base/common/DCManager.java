// Stand-in for the ERP host: the host's data centres. The stand-in serves one, "mbosdemo", over the
// embedded host database.
package com.dornemex.eas.base.common;

import java.util.ArrayList;

public class DCManager {
	public static final String DATA_CENTRE = "mbosdemo";
	private static final DCManager instance = new DCManager();

	public static DCManager getInstance() {
		return instance;
	}

	public ArrayList getDCList() {
		ArrayList list = new ArrayList();
		list.add(new DCInfo(DATA_CENTRE));
		return list;
	}
}
