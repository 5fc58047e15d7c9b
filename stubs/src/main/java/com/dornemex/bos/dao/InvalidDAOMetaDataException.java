// Stand-in for the ERP host: the metadata of an entity cannot make its value (e.g. no value class).
package com.dornemex.bos.dao;

public class InvalidDAOMetaDataException extends com.dornemex.bos.BOSException {
	private static final long serialVersionUID = 1L;

	public InvalidDAOMetaDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
