/*
 * Stand-in for the game's realtime server (Socket.IO over https), which is not part of this project.
 * It runs on this machine (127.0.0.1, a free port) on netty-socketio, with a self-signed certificate
 * made for this run alone by the JDK's keytool in a temp keystore. trustInThisRun() makes the
 * Socket.IO client of this run (and no other code) trust that certificate.
 * What it does: every "message" and every event named in start() is stored and sent back to the
 * sender as it came; push() sends an event to every client; dropClients() closes every client.
 */
package gameserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;

import io.socket.client.IO;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class GameServer {
	private static final String PASSWORD = "gameserver";

	private final SocketIOServer server;
	private final File keyStore;
	private final List<String> received = new ArrayList<String>();

	private GameServer(SocketIOServer server, File keyStore) {
		this.server = server;
		this.keyStore = keyStore;
	}

	/** Starts the server; events other than "message" that it echoes are named here. */
	public static GameServer start(String... events) throws Exception {
		File keyStore = makeKeyStore();
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(freePort());
		config.setKeyStoreFormat("PKCS12");
		config.setKeyStorePassword(PASSWORD);
		config.setKeyStore(new FileInputStream(keyStore));
		final GameServer game = new GameServer(new SocketIOServer(config), keyStore);
		game.echo("message");
		for (String event : events) {
			game.echo(event);
		}
		game.server.start();
		return game;
	}

	private void echo(final String event) {
		server.addEventListener(event, Object.class, new DataListener<Object>() {
			@Override
			public void onData(SocketIOClient client, Object data, AckRequest ack) {
				synchronized (received) {
					received.add(event + ":" + data);
				}
				client.sendEvent(event, data);
			}
		});
	}

	public int port() {
		return server.getConfiguration().getPort();
	}

	/** What reached the server, as "event:data", oldest first. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	public void push(String event, Object... args) {
		server.getBroadcastOperations().sendEvent(event, args);
	}

	public void dropClients() {
		for (SocketIOClient client : server.getAllClients()) {
			client.disconnect();
		}
	}

	public void stop() {
		server.stop();
		keyStore.delete();
	}

	/** The Socket.IO client of this run trusts this server's certificate (and only that one). */
	public void trustInThisRun() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keyStore);
		try {
			keys.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("game", keys.getCertificate("game"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new X509TrustManager[] {tm}, null);
		OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(ssl.getSocketFactory(), tm).build();
		IO.setDefaultOkHttpCallFactory(client);
		IO.setDefaultOkHttpWebSocketFactory(client);
	}

	private static File makeKeyStore() throws Exception {
		File file = File.createTempFile("gameserver", ".p12");
		file.delete();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "game", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "1", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		return file;
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
