package com.wm.app.b2b.client;

/**
 * Stand-in for the Integration Server client's exception, which no registry serves: a service
 * call that failed, or that could not be sent.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

}
