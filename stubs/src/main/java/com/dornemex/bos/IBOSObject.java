// Stand-in for the ERP host: a business service object.
package com.dornemex.bos;

import com.dornemex.bos.util.BOSObjectType;

public interface IBOSObject {
	BOSObjectType getType();
}
