/*
 * Unchecked, so it can be thrown without declaration; the constructors only forward a message, a
 * cause or both to RuntimeException.
 */
package com.ixnovio.platform.lang;

/**
 * SDK 用户未登录异常
 */
public class PlatformNotLoginException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformNotLoginException(String message) {
		super(message);
	}

	public PlatformNotLoginException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformNotLoginException(Throwable cause) {
		super(cause);
	}

}
