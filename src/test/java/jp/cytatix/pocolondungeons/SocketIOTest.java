/*
 * Runs MainActivity's static Socket.IO calls under Robolectric against one GameServer started for
 * the whole class, and reads from NativeCalls which native callbacks the game made. The server
 * echoes "message" and "chat" back to the sender, so a send or emit returns as SocketIOonMessage
 * or SocketIOonEventMessage, while push and dropClients drive traffic from the server side. Each
 * test starts from a fresh activity and a cleared call list. Callbacks may come after a call
 * returns, so the tests poll instead of asserting at once.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import gameserver.GameServer;
import nativegame.NativeCalls;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The game's Socket.IO calls against the game server stand-in, over https on this machine. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SocketIOTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// "chat" is echoed besides "message", which the emit checks rely on.
		server = GameServer.start("chat");
		// The server's certificate is self-signed, so the client of this run must be told to trust
		// it before any https connect.
		server.trustInThisRun();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cleared after setup, so that calls the activity made while starting don't satisfy this
		// test's waits.
		NativeCalls.clear();
	}

	@After
	public void tearDown() {
		MainActivity.SocketIOClose();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, and returns the latest call of that name, or
	 * null on timeout. It returns as soon as any such call exists, so an earlier call of the same
	 * name also ends the wait.
	 */
	static NativeCalls.Call await(String name) throws InterruptedException {
		for (int i = 0; i < 200 && NativeCalls.last(name) == null; i++) {
			Thread.sleep(50);
		}
		return NativeCalls.last(name);
	}

	private void connect() throws InterruptedException {
		// Waits for SocketIOonConnect, so nothing is sent before the connection is up.
		MainActivity.SocketIOConnect("localhost", String.valueOf(server.port()));
		assertNotNull(await("SocketIOonConnect"));
	}

	@Test
	public void messagesAndEventsGoBothWaysAndCloseReachesNative() throws Exception {
		connect();
		MainActivity.SocketIOsend("hello");
		MainActivity.SocketIOemit("chat", "hi");
		assertEquals(Arrays.<Object>asList("hello"), await("SocketIOonMessage").args);
		assertEquals(Arrays.<Object>asList("chat", "hi"), await("SocketIOonEventMessage").args);
		// Compared as a set, since the send and the emit may reach the server in either order;
		// entries are "event:data".
		assertEquals(new HashSet<String>(Arrays.asList("message:hello", "chat:hi")), new HashSet<String>(server.received()));
		server.push("message", Collections.singletonMap("hp", 3));
		// await would return at once on the echoed "hello", so this waits for a second
		// SocketIOonMessage, up to 100 × 50 ms.
		for (int i = 0; i < 100 && NativeCalls.calls("SocketIOonMessage").size() < 2; i++) {
			Thread.sleep(50);
		}
		// The pushed map is expected to reach native as its JSON text.
		assertEquals("{\"hp\":3}", NativeCalls.last("SocketIOonMessage").args.get(0));
		MainActivity.SocketIOClose();
		assertNotNull(await("SocketIOonClose"));
	}

	@Test
	public void serverClosingAndRefusedConnectionReachNative() throws Exception {
		connect();
		server.dropClients();
		assertNotNull(await("SocketIOonClose"));
		// Port 1 is expected to refuse the connection, which should reach native as
		// SocketIOonError.
		MainActivity.SocketIOConnect("localhost", "1", "/game");
		assertNotNull(await("SocketIOonError"));
	}

	@Test
	public void badAddressIsReportedAsErrorAtOnce() {
		// No await: the error is expected to be recorded before the call returns.
		MainActivity.SocketIOConnect("bad host", "1");
		assertNotNull(NativeCalls.last("SocketIOonError"));
	}

	@Test
	public void eventArgumentReachesNativeAsTextAndAnEventWithoutOneIsDropped() throws Exception {
		connect();
		// An event without an argument; the test expects it to be dropped, with no error recorded.
		server.push("chat");
		server.push("chat", Collections.singletonMap("a", 1));
		assertEquals(Arrays.<Object>asList("chat", "{\"a\":1}"), await("SocketIOonEventMessage").args);
		assertEquals(1, NativeCalls.calls("SocketIOonEventMessage").size());
		assertNull(NativeCalls.last("SocketIOonError"));
	}
}
