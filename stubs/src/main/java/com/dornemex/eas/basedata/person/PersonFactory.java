// Stand-in for the ERP host: the person service.
package com.dornemex.eas.basedata.person;

import com.dornemex.bos.Context;

public class PersonFactory {
	public static IPerson getLocalInstance(Context ctx) {
		return new Person(ctx);
	}
}
