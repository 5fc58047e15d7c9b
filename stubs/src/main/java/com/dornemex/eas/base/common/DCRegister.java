// Stand-in for the ERP host: the register of the host's data centres (those of DCManager).
package com.dornemex.eas.base.common;

import java.util.ArrayList;

public class DCRegister {
	public ArrayList<DCInfo> getDCList() {
		return DCManager.getInstance().getDCList();
	}
}
