/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (the library is not served):
 * a failure of the local database that keeps the download list.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
