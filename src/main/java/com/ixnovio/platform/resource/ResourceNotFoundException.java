/*
 * Checked exception with a message and/or cause; KNPlatformResource creates one only to print a
 * stack trace for a missing resource.
 */
package com.ixnovio.platform.resource;

public class ResourceNotFoundException extends Exception {

	private static final long serialVersionUID = 9999999999999L;
	
	public ResourceNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public ResourceNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResourceNotFoundException(Throwable throwable) {
		super(throwable);
	}

}
