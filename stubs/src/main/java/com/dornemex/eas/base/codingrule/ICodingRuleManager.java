// Stand-in for the ERP host: the coding rules that number new bills.
package com.dornemex.eas.base.codingrule;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.IObjectValue;
import com.dornemex.eas.common.EASBizException;

public interface ICodingRuleManager {
	String getNumber(IObjectValue value, String orgId) throws EASBizException, BOSException;
}
