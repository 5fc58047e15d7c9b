// Stand-in for the ERP host: a value whose BOS type is set from outside (dynamic entities).
package com.dornemex.bos;

import com.dornemex.bos.util.BOSObjectType;

public interface ICommonBOSType {
	void setBOSType(BOSObjectType type);
}
