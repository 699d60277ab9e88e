/*
 * Stand-in for the old Socket.IO client's acknowledge handle (io.socket.IOAcknowledge), which is not
 * served. The game never acknowledges, so it has no members; SocketIO hands null.
 */
package io.socket;

public interface IOAcknowledge {
}
