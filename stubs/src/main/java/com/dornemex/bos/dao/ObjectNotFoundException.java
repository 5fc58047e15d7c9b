// Stand-in for the ERP host: the object looked up by its key does not exist.
package com.dornemex.bos.dao;

public class ObjectNotFoundException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;
}
