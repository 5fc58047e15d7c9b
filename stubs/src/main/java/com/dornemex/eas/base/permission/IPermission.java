// Stand-in for the ERP host: function permissions of users.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IPermission {

	/** Throws when the user does not hold the named function permission. */
	public void checkFunctionPermission(IObjectPK userPK, IObjectPK orgPK, Object uiPK, String permName)
			throws EASBizException, BOSException;
}
