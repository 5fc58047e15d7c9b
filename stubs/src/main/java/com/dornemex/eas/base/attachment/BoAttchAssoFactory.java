// Stand-in for the ERP host: the service of the links of business objects to attachments.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.Context;

public class BoAttchAssoFactory {
	public static IBoAttchAsso getLocalInstance(Context ctx) {
		return new BoAttchAsso(ctx);
	}
}
