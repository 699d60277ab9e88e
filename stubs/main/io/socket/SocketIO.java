/*
 * Stand-in for the old Socket.IO client (io.socket.SocketIO), which is not served: the members
 * MainActivity calls, handing the real work to io.socket:socket.io-client (io.socket.client.IO).
 * As the old client did, the constructor connects at once (the URL's path is the namespace), the
 * server's "message" events reach onMessage and its other events reach on(), and an exception thrown
 * by the callback is reported through onError. The old client did not reconnect here: the game
 * connects again itself, so reconnection is off.
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONObject;

public class SocketIO {
	private final Socket socket;

	public SocketIO(String url, final IOCallback callback) throws MalformedURLException {
		IO.Options options = new IO.Options();
		options.reconnection = false;
		try {
			socket = IO.socket(url, options);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Throwable cause = args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null;
				callback.onError(new SocketIOException("Error while connecting.", cause));
			}
		});
		socket.onAnyIncoming(new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				String event = String.valueOf(args[0]);
				Object[] data = Arrays.copyOfRange(args, 1, args.length);
				try {
					if (!"message".equals(event)) {
						callback.on(event, null, data);
					} else if (data.length > 0 && data[0] instanceof JSONObject) {
						callback.onMessage((JSONObject) data[0], null);
					} else {
						callback.onMessage(data.length > 0 ? String.valueOf(data[0]) : null, null);
					}
				} catch (Exception e) {
					callback.onError(new SocketIOException("Exception was thrown in the callback of " + event + ".", e));
				}
			}
		});
		socket.connect();
	}

	public void send(String message) {
		socket.send(message);
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public void disconnect() {
		socket.disconnect();
	}
}
