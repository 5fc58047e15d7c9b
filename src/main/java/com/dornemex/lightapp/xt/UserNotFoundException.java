package com.dornemex.lightapp.xt;

/** No ERP user is mapped to the open id of a light-app sign-in. */
public class UserNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message) {
		super(message);
	}
}
