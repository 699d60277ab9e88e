/*
 * Stand-in for the old Socket.IO client's error (io.socket.SocketIOException), which is not served.
 */
package io.socket;

public class SocketIOException extends Exception {
	public SocketIOException(String message) {
		super(message);
	}

	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
