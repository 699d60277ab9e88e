/*
 * Part of the platform server stand-in (see PlatformServer): sign-in and account requests (login, sign-up, verify codes, password reset, info upload, bind, logout, channel login).
 * It also answers the pre-login request with the announcement and update it holds (none unless a
 * run sets them), "sends" verify codes by keeping them per phone, e-mail or account name (read them
 * with sentCode), and keeps uploaded avatars, which it serves back. A password is compared in the
 * form the client sends (MD5 of "kick9:" + password); the store may hold it plain or in that form.
 * startChannelVerify stands in for the channel's login verify host, which checks a channel session
 * with the channel SDK stand-in.
 */
package platformserver;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LoginRoutes {
	/** Error codes the login controllers show (31 also drops a saved guest account). */
	public static final int WRONG_PASSWORD = 21;
	public static final int TAKEN = 22;
	public static final int WRONG_CODE = 23;
	public static final int NO_ACCOUNT = 31;
	/** 1..19: the session or token is gone, the client logs out. */
	public static final int SIGNED_OUT = 2;

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private static JSONObject announce;
	private static JSONObject update;
	private static HttpServer channelVerify;

	private LoginRoutes() {
	}

	static void register(PlatformServer server) {
		server.route("/pf/sys/prelg/get", LoginRoutes::preLogin);
		server.route("/login/api/lg/lg_np", LoginRoutes::accountLogin);
		server.route("/login/api/elg/easy_lg", LoginRoutes::easyLogin);
		server.route("/login/api/lg/lg_t", LoginRoutes::tokenLogin);
		server.route("/login/api/auth/update_session", LoginRoutes::updateSession);
		server.route("/login/api/plg/lg", LoginRoutes::partyLogin);
		server.route("/login/api/reg/phone_reg", LoginRoutes::phoneCode);
		server.route("/login/api/reg/phone_verify", LoginRoutes::phoneSignUp);
		server.route("/login/api/reg/email_reg", LoginRoutes::emailSignUp);
		server.route("/login/api/pwd/get_verify_code", LoginRoutes::forgetCode);
		server.route("/login/api/pwd/reset_pwd", LoginRoutes::resetPassword);
		server.route("/login/api/lg/logout", LoginRoutes::logout);
		server.route("/pf/user/info_upload/upload", request -> infoUpload(server, request));
		server.route("/pf/user/avatar/", LoginRoutes::avatar);
	}

	/** The verify code last "sent" to this phone, e-mail or account name, or null. */
	public static synchronized String sentCode(String to) {
		return codes.get(to);
	}

	/** The announcement the pre-login answer carries; a null content removes it. */
	public static synchronized void setAnnounce(String title, String content, String url, boolean skippable) throws Exception {
		announce = content == null ? null : new JSONObject().put("title", title).put("content", content)
				.put("url", url == null ? "" : url).put("isskip", skippable ? "1" : "0");
	}

	/** The update the pre-login answer carries (its notes or a page URL); null removes it. */
	public static synchronized void setUpdate(String info, boolean force) throws Exception {
		update = info == null ? null : new JSONObject().put("info", info).put("isforce", force ? "1" : "0");
	}

	/**
	 * Starts the channel's login verify host at url (the app's k9_1sdk_verfylogin, a loopback
	 * address), once per process. It answers SUCCESS for a live channel session, else FAIL.
	 */
	public static synchronized void startChannelVerify(String url) throws Exception {
		if (channelVerify != null) {
			return;
		}
		URI uri = new URI(url);
		channelVerify = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		channelVerify.createContext(uri.getPath().isEmpty() ? "/" : uri.getPath(), exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), PlatformServer.decode(pair.substring(eq + 1)));
				}
			}
			byte[] answer = (SFOnlineHelper.checkSession(query.get("uin"), query.get("sess")) ? "SUCCESS" : "FAIL")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		channelVerify.start();
	}

	/** A parameter; in the path the last segment so named counts, as /api/pwd/ comes before /pwd/<hash>. */
	private static String arg(PlatformServer.Request request, String name) {
		if (request.params.containsKey(name)) {
			return request.params.get(name);
		}
		String[] parts = request.path.split("/");
		for (int i = parts.length - 2; i >= 0; i--) {
			if (parts[i].equals(name)) {
				return PlatformServer.decode(parts[i + 1]);
			}
		}
		return null;
	}

	private static JSONObject status(int error, String msg) throws Exception {
		return new JSONObject().put("status", new JSONObject().put("error", error).put("msg", msg));
	}

	private static Accounts.User account(String name) {
		if (name == null) {
			return null;
		}
		Accounts.User user = Accounts.byName(name);
		if (user == null) {
			user = Accounts.byField("email", name);
		}
		return user != null ? user : Accounts.byField("phone", name);
	}

	private static String newCode(String to) {
		String code = String.format("%05d", random.nextInt(100000));
		codes.put(to, code);
		return code;
	}

	private static boolean codeIs(String to, String code) {
		return code != null && code.equals(codes.get(to));
	}

	/** A signed-in answer: a new session and login token (a token lasts 30 days, a session an hour). */
	private static JSONObject signedIn(Accounts.User user, String msg) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		boolean weak = "1".equals(user.fields.get("weak")) && user.fields.get("email") == null;
		JSONObject answer = status(0, msg);
		answer.getJSONObject("status")
				.put("uid", user.uid)
				.put("nickname", user.nickname())
				.put("login_token", Accounts.issueToken(user))
				.put("expire_t1", String.valueOf(now + 30 * 24 * 3600))
				.put("session_id", Accounts.openSession(user))
				.put("expire_t2", String.valueOf(now + 3600))
				.put("isweak", weak ? 1 : 0)
				.put("weak_pop_time_limit", 24);
		return answer;
	}

	private static synchronized Object preLogin(PlatformServer.Request request) throws Exception {
		return new JSONObject().put("ver", update == null ? JSONObject.NULL : update)
				.put("announce", announce == null ? JSONObject.NULL : announce);
	}

	private static synchronized Object accountLogin(PlatformServer.Request request) throws Exception {
		Accounts.User user = account(arg(request, "uname"));
		if (user == null) {
			return status(NO_ACCOUNT, "The account does not exist.");
		}
		if (!user.passwordIs(arg(request, "pwd"))) {
			return status(WRONG_PASSWORD, "The password is wrong.");
		}
		return signedIn(user, "Welcome back.");
	}

	/** A new guest account: an 8-character name and a password the client shows and signs in with. */
	private static synchronized Object easyLogin(PlatformServer.Request request) throws Exception {
		String name;
		do {
			name = String.format("k%07d", random.nextInt(10000000));
		} while (Accounts.byName(name) != null);
		String password = Long.toString(100000000L + random.nextInt(900000000), 36);
		Accounts.User user = Accounts.create(name, password);
		user.fields.put("weak", "1");
		JSONObject answer = status(0, "Your guest account is ready.");
		answer.getJSONObject("status").put("uname", name).put("pwd", password);
		return answer;
	}

	private static synchronized Object tokenLogin(PlatformServer.Request request) throws Exception {
		Accounts.User user = Accounts.byToken(arg(request, "token"));
		if (user == null || !user.uid.equals(arg(request, "uid"))) {
			return status(SIGNED_OUT, "Please log in again.");
		}
		return signedIn(user, "Welcome back.");
	}

	/** A new session for a live login token; this answer is not inside "status". */
	private static synchronized Object updateSession(PlatformServer.Request request) throws Exception {
		Accounts.User user = Accounts.byToken(arg(request, "token"));
		if (user == null || !user.uid.equals(arg(request, "uid"))) {
			return new JSONObject().put("error", SIGNED_OUT).put("msg", "Please log in again.");
		}
		return new JSONObject().put("error", 0).put("msg", "")
				.put("session_id", Accounts.openSession(user))
				.put("expire_t", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
	}

	/**
	 * A third-party or channel login: the account of the party (pid) user (puid), made on the first
	 * login (then the answer says isnew) with the nickname, sex and picture given.
	 */
	private static synchronized Object partyLogin(PlatformServer.Request request) throws Exception {
		String pid = arg(request, "pid");
		String puid = arg(request, "puid");
		if (pid == null || puid == null || puid.isEmpty()) {
			return status(NO_ACCOUNT, "The party account is missing.");
		}
		Accounts.User user = Accounts.byField("party", pid + ":" + puid);
		boolean isNew = user == null;
		if (isNew) {
			user = Accounts.create(null, null);
			user.fields.put("party", pid + ":" + puid);
			String nickname = arg(request, "nickname");
			if (nickname != null && !nickname.equals("0")) {
				user.fields.put("nickname", nickname);
			}
			if (arg(request, "sex") != null) {
				user.fields.put("sex", arg(request, "sex"));
			}
			String thumb = arg(request, "thumb");
			if (thumb != null && !thumb.equals("0")) {
				user.fields.put("thumb", thumb);
			}
		}
		JSONObject answer = signedIn(user, "Welcome.");
		if (isNew) {
			answer.getJSONObject("status").put("isnew", 1);
		}
		return answer;
	}

	/** Sends a sign-up code to a phone that no account uses. */
	private static synchronized Object phoneCode(PlatformServer.Request request) throws Exception {
		String phone = arg(request, "phone");
		if (account(phone) != null) {
			return status(TAKEN, "The phone number is already registered.");
		}
		newCode(phone);
		JSONObject answer = status(0, "The code was sent.");
		answer.getJSONObject("status").put("interval", 60);
		return answer;
	}

	private static synchronized Object phoneSignUp(PlatformServer.Request request) throws Exception {
		String phone = arg(request, "phone");
		if (!codeIs(phone, arg(request, "vcode"))) {
			return status(WRONG_CODE, "The verify code is wrong.");
		}
		Accounts.User user = account(phone) == null ? Accounts.create(phone, arg(request, "pwd")) : null;
		if (user == null) {
			return status(TAKEN, "The phone number is already registered.");
		}
		codes.remove(phone);
		user.fields.put("phone", phone);
		return signedIn(user, "Welcome.");
	}

	private static synchronized Object emailSignUp(PlatformServer.Request request) throws Exception {
		String email = arg(request, "email");
		Accounts.User user = account(email) == null ? Accounts.create(email, arg(request, "pwd")) : null;
		if (user == null) {
			return status(TAKEN, "The e-mail is already registered.");
		}
		user.fields.put("email", email);
		return signedIn(user, "Welcome.");
	}

	/** Sends a code for a password reset to an account's phone or e-mail, kept under the name asked. */
	private static synchronized Object forgetCode(PlatformServer.Request request) throws Exception {
		String name = arg(request, "uname");
		if (account(name) == null) {
			return status(NO_ACCOUNT, "The account does not exist.");
		}
		newCode(name);
		return status(0, "The code was sent.");
	}

	private static synchronized Object resetPassword(PlatformServer.Request request) throws Exception {
		String name = arg(request, "uname");
		Accounts.User user = account(name);
		if (user == null) {
			return status(NO_ACCOUNT, "The account does not exist.");
		}
		if (!codeIs(name, arg(request, "vcode"))) {
			return status(WRONG_CODE, "The verify code is wrong.");
		}
		codes.remove(name);
		user.password = arg(request, "pwd");
		return status(0, "The password was changed.");
	}

	private static synchronized Object logout(PlatformServer.Request request) throws Exception {
		Accounts.User user = Accounts.byUid(arg(request, "uid"));
		if (user != null) {
			Accounts.signOut(user);
		}
		return status(0, "");
	}

	/**
	 * The profile form (multipart): the nickname (percent-encoded) and sex, and an avatar picture
	 * in the part "thumb", which is kept and served back under the answer's "thumb" URL.
	 */
	private static synchronized Object infoUpload(PlatformServer server, PlatformServer.Request request) throws Exception {
		Accounts.User user = Accounts.byUid(arg(request, "uid"));
		if (user == null) {
			return new JSONObject().put("error", SIGNED_OUT).put("msg", "Please log in again.");
		}
		Map<String, byte[]> parts = request.parts();
		if (parts.containsKey("nickname")) {
			user.fields.put("nickname", PlatformServer.decode(new String(parts.get("nickname"), StandardCharsets.UTF_8)));
		}
		if (parts.containsKey("sex")) {
			user.fields.put("sex", new String(parts.get("sex"), StandardCharsets.UTF_8));
		}
		if (parts.containsKey("thumb")) {
			avatars.put(user.uid, parts.get("thumb"));
			user.fields.put("thumb", server.url() + "/" + request.region + "/pf/user/avatar/" + user.uid + ".jpg");
		}
		String thumb = user.fields.get("thumb");
		return new JSONObject().put("error", 0).put("msg", "")
				.put("thumb", thumb == null ? "" : thumb)
				.put("wel_msg", "Welcome, " + user.fields.get("nickname") + ".");
	}

	private static synchronized Object avatar(PlatformServer.Request request) {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		return avatars.get(name.replace(".jpg", ""));
	}
}
