// Stand-in for the ERP host: an attachment (row of T_BAS_ATTACHMENT: FID, FATTACHID, FNAME).
package com.dornemex.eas.base.attachment;

import com.dornemex.eas.framework.CoreBaseInfo;

public class AttachmentInfo extends CoreBaseInfo {
}
