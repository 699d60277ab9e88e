/*
 * Stand-in for the old Socket.IO client's callback interface (io.socket.IOCallback), which is not
 * served: the members MainActivity implements, called by SocketIO.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {
	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
