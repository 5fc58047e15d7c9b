// Stand-in for the ERP host: the entries of the sample receipt.
package com.dornemex.eas.demo;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class ReceiptEntryCollection extends AbstractObjectCollection {
}
