// Stand-in for the ERP host: the host's sign-in service.
package com.dornemex.bos.framework.session;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;

public interface ILoginModule {
	Context fullLogin(LoginContext loginContext) throws BOSLoginException, BOSException;

	boolean logout(String contextID) throws BOSException;
}
