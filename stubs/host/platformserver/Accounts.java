/*
 * Part of the platform server stand-in (see PlatformServer): the accounts and sessions it keeps
 * in memory, shared by the route classes.
 */
package platformserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {
	/** One account; its profile fields (nickname, gender, birthday, email, phone, ...) by name. */
	public static final class User {
		public final String uid;
		public String name;
		public String password;
		public final Map<String, String> fields = new HashMap<String, String>();

		User(String uid, String name, String password) {
			this.uid = uid;
			this.name = name;
			this.password = password;
		}

		/** A profile field, or otherwise when the user has none. */
		public String field(String name, String otherwise) {
			String value = fields.get(name);
			return value != null ? value : otherwise;
		}

		/** The name shown for the user: the nickname field, else the account name, else player<uid>. */
		public String nickname() {
			return field("nickname", name != null ? name : "player" + uid);
		}

		/** The client sends a password as MD5("kick9:" + password); the store may hold either form. */
		public boolean passwordIs(String sent) throws Exception {
			return password != null && sent != null
					&& (password.equals(sent) || md5("kick9:" + password).equals(sent));
		}
	}

	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static int nextUid = 10001;

	private Accounts() {
	}

	static String md5(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** A new account, or null when the name is taken. */
	public static synchronized User create(String name, String password) {
		if (name != null && byName(name) != null) {
			return null;
		}
		User user = new User(String.valueOf(nextUid++), name, password);
		users.put(user.uid, user);
		return user;
	}

	public static synchronized User byUid(String uid) {
		return uid == null ? null : users.get(uid);
	}

	/** The user whose field name holds value, or null. */
	public static synchronized User byField(String name, String value) {
		for (User user : users.values()) {
			if (value != null && value.equals(user.fields.get(name))) {
				return user;
			}
		}
		return null;
	}

	public static synchronized User byName(String name) {
		for (User user : users.values()) {
			if (name.equals(user.name)) {
				return user;
			}
		}
		return null;
	}

	/** Opens a session for the user and returns its id. */
	public static synchronized String openSession(User user) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, user.uid);
		return sessionId;
	}

	/** The user of a live session, or null. */
	public static synchronized User bySession(String sessionId) {
		return sessionId == null ? null : byUid(sessions.get(sessionId));
	}

	public static synchronized void closeSession(String sessionId) {
		sessions.remove(sessionId);
	}

	/** A new login token for the user. */
	public static synchronized String issueToken(User user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.uid);
		return token;
	}

	public static synchronized User byToken(String token) {
		return token == null ? null : byUid(tokens.get(token));
	}

	/** Ends every session and login token of the user. */
	public static synchronized void signOut(User user) {
		sessions.values().removeIf(uid -> uid.equals(user.uid));
		tokens.values().removeIf(uid -> uid.equals(user.uid));
	}
}
