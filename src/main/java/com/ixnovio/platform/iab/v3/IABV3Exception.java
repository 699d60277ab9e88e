/*
 * Checked exception that carries an int response code and a message text in public fields, which
 * callers read directly.
 */
package com.ixnovio.platform.iab.v3;

/**
 * IABV3异常信息处理，当IABV3支付出现异常情况时，抛出此异常信息，包含异常代码和错误描述
 */
public class IABV3Exception extends Exception {
	private static final long serialVersionUID = 5124269356870952682L;

	public int response;
	public String message;

	public IABV3Exception(int response, String message){
		this.response = response;
		this.message = message;

	}

}
