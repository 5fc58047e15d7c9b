// Stand-in for the ERP host: the service of the photos phones take for bills.
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.Context;

public class PhonePhotoFacadeFactory {
	public static IPhonePhotoFacade getLocalInstance(Context ctx) {
		return new PhonePhotoFacade(ctx);
	}
}
