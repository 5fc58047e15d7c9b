// Stand-in for the ERP host: the same password cipher under its second host name.
package com.dornemex.eas.util;

public class CryptoTean extends com.dornemex.bos.util.CryptoTean {
}
