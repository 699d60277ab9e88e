/*
 * Unchecked, so callers need not declare it; each of the three constructors passes its message,
 * cause or both straight to RuntimeException.
 */
package com.ixnovio.platform.lang;

/**
 * SDK 资源配置异常；
 * 
 * <p>当资源配置有问题时抛出
 */
public class PlatformMisconfigureException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534325L;

	public PlatformMisconfigureException(String message) {
		super(message);
	}

	public PlatformMisconfigureException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformMisconfigureException(Throwable cause) {
		super(cause);
	}

}
