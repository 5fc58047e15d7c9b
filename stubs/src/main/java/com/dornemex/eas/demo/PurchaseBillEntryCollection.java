// Stand-in for the ERP host: the entries of the sample bill.
package com.dornemex.eas.demo;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class PurchaseBillEntryCollection extends AbstractObjectCollection {
}
