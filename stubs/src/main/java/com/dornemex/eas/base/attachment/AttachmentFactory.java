// Stand-in for the ERP host: the attachment service.
package com.dornemex.eas.base.attachment;

import com.dornemex.bos.Context;

public class AttachmentFactory {
	public static IAttachment getLocalInstance(Context ctx) {
		return new Attachment(ctx);
	}
}
