// Stand-in for the ERP host: the image system's view of bills.
package com.dornemex.eas.base.wssc;

import com.dornemex.bos.BOSException;
import com.dornemex.eas.common.EASBizException;

public interface IBillImageFacade {
	ImageState getImageState(String imageNumber, String boid) throws BOSException, EASBizException;
}
