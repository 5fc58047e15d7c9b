// Stand-in for the ERP host: gives the attachment file server of the context.
package com.dornemex.eas.base.attachment.common;

import com.dornemex.bos.Context;

public class AttachmentManagerFactory {

	public static AttachmentServerManager getServerManager(Context ctx) {
		return new AttachmentServerManager(ctx);
	}
}
