/*
 * Unchecked, so any call path can throw it without declaring it; its three constructors forward a
 * message, a cause or both to RuntimeException.
 */
package com.ixnovio.platform.lang;

/**
 * SDK 根Activity未设置异常
 */
public class PlatformRootActivityNotSetException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformRootActivityNotSetException(String message) {
		super(message);
	}

	public PlatformRootActivityNotSetException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformRootActivityNotSetException(Throwable cause) {
		super(cause);
	}

}
