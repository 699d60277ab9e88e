/*
 * Unchecked, so it can be thrown without declaration; the constructors only forward a message, a
 * cause or both to RuntimeException.
 */
package com.ixnovio.platform.lang;

/**
 * SDK 未初始化异常
 */
public class PlatformNotInitException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformNotInitException(String message) {
		super(message);
	}

	public PlatformNotInitException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformNotInitException(Throwable cause) {
		super(cause);
	}

}
