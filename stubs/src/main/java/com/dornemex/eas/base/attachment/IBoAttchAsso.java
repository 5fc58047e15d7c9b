// Stand-in for the ERP host: the links of business objects to their attachments.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;

public interface IBoAttchAsso {
	void deleteByBoList(BoAttchAssoCollection list) throws BOSException, EASBizException;
}
