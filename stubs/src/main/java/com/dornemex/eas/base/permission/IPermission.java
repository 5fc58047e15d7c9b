// Stand-in for the ERP host: the permission service: whether a user holds a function permission in a unit.
package com.dornemex.eas.base.permission;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectPK;
import com.dornemex.eas.common.EASBizException;

public interface IPermission {
	boolean hasFunctionPermission(IObjectPK userPK, IObjectPK orgPK, String permItemName) throws BOSException, EASBizException;

	/** Throws when the user does not hold the function permission. */
	default void checkFunctionPermission(IObjectPK userPK, IObjectPK orgPK, Object uiPK, String permItemName)
			throws BOSException, EASBizException {
		if (!hasFunctionPermission(userPK, orgPK, permItemName))
			throw new PermissionServiceException("no permission " + permItemName);
	}
}
