/*
 * Part of the platform server stand-in (see PlatformServer): dashboard requests (profile and its
 * edits, messages, custom service and chat, banner, game list and detail, game downloads).
 * It keeps each user's system messages and chat lines, a small catalogue of games whose icons and
 * pictures it draws, and serves each game's download, a file it generates, from a file server of
 * its own that answers Range requests (so a stopped download can go on where it stopped).
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers dashboard paths that register maps onto handlers; most handlers look up the asking user
 * by the uid parameter, answer error 2 when there is none, and otherwise build a JSON object
 * starting from error 0. One id counter, nextId, numbers system messages, chat lines and uploaded
 * chat pictures alike, and a user's message list is created on first use with a welcome message
 * already in it. addSystemMessage and addCustomServiceReply also raise ApiRoutes' new-message
 * counts, which polling reports. Game icons and pictures are solid-colour PNGs coloured by a hash
 * of the request path. Downloads come from a second loopback HTTP server, started by the first
 * gameUrl call, which sends the 64 KB file in 4 KB pieces 20 ms apart.
 */
public final class DashboardRoutes {
	/** The games of the game center: app id, name, players. */
	private static final String[][] GAMES = { { "101", "Dungeon Heroes", "12000" }, { "102", "Star Farm", "5300" } };
	/** Size of a generated game file. */
	public static final int GAME_FILE_SIZE = 64 * 1024;

	/** One system message of a user. */
	private static final class Message {
		final int id;
		final String title;
		final String content;
		final long time = System.currentTimeMillis() / 1000;
		boolean read;

		Message(int id, String title, String content) {
			this.id = id;
			this.title = title;
			this.content = content;
		}
	}

	/** One chat line: from the user (mine) or from customer service; a picture line has its bytes. */
	public static final class ChatLine {
		public final int id;
		public final String content;
		public final boolean mine;
		final byte[] picture;
		final long time = System.currentTimeMillis() / 1000;

		ChatLine(int id, String content, boolean mine, byte[] picture) {
			this.id = id;
			this.content = content;
			this.mine = mine;
			this.picture = picture;
		}
	}

	private static final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private static final Map<String, List<ChatLine>> chats = new HashMap<String, List<ChatLine>>();
	private static final Map<Integer, byte[]> pictures = new HashMap<Integer, byte[]>();
	private static int nextId = 1;
	private static HttpServer files;
	private static String lastRange;

	private DashboardRoutes() {
	}

	static void register(PlatformServer server) {
		server.route("/pf/user/profile/get", r -> profile(server, r));
		server.route("/pf/user/conf/reset_name", r -> edit(r, "nickname", r.param("name")));
		server.route("/pf/user/conf/reset_sex", r -> edit(r, "sex", r.param("sex")));
		server.route("/pf/user/conf/reset_birth", r -> edit(r, "birthday", r.param("birth")));
		server.route("/pf/user/conf/reset_pwd", DashboardRoutes::resetPassword);
		server.route("/pf/user/conf/reset_email", DashboardRoutes::resetEmail);
		server.route("/login/api/bind/bind_user", DashboardRoutes::bindUser);
		server.route("/login/api/bind/bind_party", DashboardRoutes::bindParty);
		server.route("/pf/sys/msg/get_list", DashboardRoutes::messageList);
		server.route("/pf/sys/msg/get", DashboardRoutes::messageDetail);
		server.route("/pf/api/faq/getall", r -> "<html><body><h3>FAQ</h3><p>Write to customer service on the"
				+ " support tab.</p></body></html>");
		server.route("/pf/sys/cs/get_msg", DashboardRoutes::chatList);
		server.route("/pf/sys/cs/send_msg", r -> sendChat(server, r));
		server.route("/pf/sys/cs/pic/", r -> picture(r));
		server.route("/pf/ad/banner/get_glist", r -> banners(server, r));
		server.route("/pf/game/game/get_list", r -> gameList(server, r));
		server.route("/pf/game/game/get", r -> gameDetail(server, r));
		server.route("/pf/game/img/", r -> image(r.path.hashCode()));
	}

	/** A system message for the user (a uid); polling counts it as new. */
	public static synchronized void addSystemMessage(String uid, String title, String content) {
		messagesOf(uid).add(new Message(nextId++, title, content));
		ApiRoutes.addSystemMessage(uid);
	}

	/** A customer-service reply to the user; polling counts it as new. */
	public static synchronized void addCustomServiceReply(String uid, String text) {
		chatOf(uid).add(new ChatLine(nextId++, text, false, null));
		ApiRoutes.addCustomServiceMessage(uid);
	}

	/** The user's chat lines, oldest first. */
	public static synchronized List<ChatLine> chat(String uid) {
		return new ArrayList<ChatLine>(chatOf(uid));
	}

	/** The bytes of the file that a game's download serves. */
	public static byte[] gameFile(String appId) {
		byte[] data = new byte[GAME_FILE_SIZE];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31 + appId.hashCode());
		}
		return data;
	}

	private static List<Message> messagesOf(String uid) {
		List<Message> list = messages.get(uid);
		if (list == null) {
			list = new ArrayList<Message>();
			list.add(new Message(nextId++, "Welcome", "Welcome to the platform. News about your games comes here."));
			messages.put(uid, list);
		}
		return list;
	}

	private static List<ChatLine> chatOf(String uid) {
		List<ChatLine> list = chats.get(uid);
		if (list == null) {
			list = new ArrayList<ChatLine>();
			chats.put(uid, list);
		}
		return list;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error", 0);
	}

	/** The asking user, named by the uid of the path. */
	private static Accounts.User user(PlatformServer.Request request) {
		return Accounts.byUid(request.param("uid"));
	}

	private static JSONObject relogin() throws Exception {
		return new JSONObject().put("error", 2).put("msg", "Please log in again.");
	}

	/** Percent-encoding as the client's Uri.decode reads it (a space is %20). */
	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}

	private static synchronized Object profile(PlatformServer server, PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		String email = user.field("email", "");
		JSONArray played = new JSONArray();
		for (String[] game : GAMES) {
			played.put(new JSONObject().put("icon", imageUrl(server, request, game[0] + "_icon.png"))
					.put("app_id", game[0]).put("name", game[1]));
		}
		int unread = 0;
		for (Message message : messagesOf(user.uid)) {
			unread += message.read ? 0 : 1;
		}
		return ok().put("charge_mode", 0).put("msg_num", unread).put("cs_num", 0).put("balance", 0)
				.put("user", new JSONObject()
						.put("user_id", user.uid)
						.put("nickname", encode(user.nickname()))
						.put("sex", user.field("sex", "0"))
						.put("birthday", user.field("birthday", ""))
						.put("thumb", user.field("thumb", ""))
						.put("account", encode(user.name == null ? "" : user.name))
						.put("email", encode(email))
						.put("party_id", user.field("party_id", ""))
						.put("user_state", user.field("user_state", "0")))
				.put("played_games", new JSONObject().put("games", played));
	}

	/** Nickname, gender and birthday edits: the value is stored in the user's fields. */
	private static synchronized Object edit(PlatformServer.Request request, String name, String value) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		if (value == null || value.isEmpty()) {
			return new JSONObject().put("error", 21).put("msg", "The value is empty.");
		}
		user.fields.put(name, value);
		return ok().put("msg", "").put("thumb", user.field("thumb", ""));
	}

	private static synchronized Object resetPassword(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		if (!user.passwordIs(request.param("pwd"))) {
			return new JSONObject().put("error", 22).put("msg", "The old password is wrong.");
		}
		user.password = request.param("new_pwd");
		return ok().put("msg", "");
	}

	private static synchronized Object resetEmail(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		if (!user.passwordIs(request.param("pwd"))) {
			return new JSONObject().put("error", 22).put("msg", "The password is wrong.");
		}
		user.fields.put("email", request.param("email"));
		return ok().put("msg", "");
	}

	/** Binds a weak (guest) account to an e-mail and password; the answer is inside "status". */
	private static synchronized Object bindUser(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return new JSONObject().put("status", relogin());
		}
		String email = request.param("email");
		if (email == null || email.isEmpty() || Accounts.byName(email) != null) {
			return new JSONObject().put("status", new JSONObject().put("error", 23).put("msg", "The account is taken."));
		}
		user.name = email;
		user.password = request.param("pwd");
		user.fields.put("email", email);
		return new JSONObject().put("status", ok().put("msg", "")
				.put("uid", user.uid)
				.put("nickname", user.nickname())
				.put("sex", user.field("sex", "0"))
				.put("thumb", user.field("thumb", "")));
	}

	/** Binds a third-party account (its party id and user id) to the user. */
	private static synchronized Object bindParty(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		user.fields.put("party_id", request.param("pid"));
		user.fields.put("party_uid", request.param("puid"));
		return ok().put("msg", "");
	}

	private static synchronized Object messageList(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		JSONArray list = new JSONArray();
		List<Message> mine = messagesOf(user.uid);
		for (int i = mine.size() - 1; i >= 0; i--) {
			Message message = mine.get(i);
			list.put(new JSONObject().put("id", String.valueOf(message.id)).put("title", message.title)
					.put("is_read", message.read ? "1" : "0").put("publish_time", String.valueOf(message.time)));
		}
		return ok().put("msgs", new JSONObject().put("msg", list));
	}

	private static synchronized Object messageDetail(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		for (Message message : messagesOf(user.uid)) {
			if (String.valueOf(message.id).equals(request.param("msgid"))) {
				message.read = true;
				return ok().put("msg", new JSONObject().put("type", "1").put("title", message.title)
						.put("publish_time", String.valueOf(message.time)).put("from", "Customer Service")
						.put("content", message.content).put("pic", ""));
			}
		}
		return new JSONObject().put("error", 24).put("msg", "No such message.");
	}

	/** The latest 20 chat lines of the user. */
	private static synchronized Object chatList(PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		List<ChatLine> lines = chatOf(user.uid);
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, lines.size() - 20); i < lines.size(); i++) {
			list.put(chatJson(lines.get(i), request));
		}
		return ok().put("msg", list);
	}

	private static JSONObject chatJson(ChatLine line, PlatformServer.Request request) throws Exception {
		return new JSONObject().put("id", String.valueOf(line.id)).put("is_sender", line.mine ? "1" : "0")
				.put("time", String.valueOf(line.time)).put("content", line.picture == null ? line.content : "")
				.put("pic", line.picture == null ? "" : line.content);
	}

	/** A chat line from the user: a form part "msg" (percent-encoded text) or a picture part "thumb". */
	private static synchronized Object sendChat(PlatformServer server, PlatformServer.Request request) throws Exception {
		Accounts.User user = user(request);
		if (user == null) {
			return relogin();
		}
		Map<String, byte[]> parts = request.parts();
		byte[] picture = parts.get("thumb");
		int id = nextId++;
		String content;
		if (picture != null) {
			content = server.url() + "/" + request.region + "/pf/sys/cs/pic/" + id + ".png";
			pictures.put(id, picture);
		} else {
			byte[] msg = parts.get("msg");
			content = msg == null ? "" : PlatformServer.decode(new String(msg, StandardCharsets.UTF_8));
			if (content.trim().isEmpty()) {
				return new JSONObject().put("error", 25).put("msg", "The message is empty.");
			}
		}
		chatOf(user.uid).add(new ChatLine(id, content, true, picture));
		return ok().put("id", id).put("pic", picture == null ? "" : content);
	}

	private static synchronized Object picture(PlatformServer.Request request) {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".png", "");
		try {
			return pictures.get(Integer.valueOf(name));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String imageUrl(PlatformServer server, PlatformServer.Request request, String name) {
		return server.url() + "/" + request.region + "/pf/game/img/" + name;
	}

	private static Object banners(PlatformServer server, PlatformServer.Request request) throws Exception {
		if (user(request) == null) {
			return relogin();
		}
		JSONArray list = new JSONArray();
		for (String[] game : GAMES) {
			list.put(new JSONObject().put("thumb", imageUrl(server, request, game[0] + "_banner.png"))
					.put("type", "1").put("val", game[0]));
		}
		return ok().put("banners", new JSONObject().put("banner", list));
	}

	private static Object gameList(PlatformServer server, PlatformServer.Request request) throws Exception {
		if (user(request) == null) {
			return relogin();
		}
		JSONArray list = new JSONArray();
		for (String[] game : GAMES) {
			list.put(game(server, request, game));
		}
		return ok().put("game", new JSONObject().put("game", list));
	}

	private static Object gameDetail(PlatformServer server, PlatformServer.Request request) throws Exception {
		if (user(request) == null) {
			return relogin();
		}
		for (String[] game : GAMES) {
			if (game[0].equals(request.param("gid"))) {
				JSONObject detail = game(server, request, game).put("des", game[1] + " is a game of this platform.");
				for (int i = 1; i < 6; i++) {
					detail.put("pic" + i, imageUrl(server, request, game[0] + "_pic" + i + ".png"));
				}
				return ok().put("game", detail);
			}
		}
		return new JSONObject().put("error", 26).put("msg", "No such game.");
	}

	private static JSONObject game(PlatformServer server, PlatformServer.Request request, String[] game) throws Exception {
		return new JSONObject().put("icon", imageUrl(server, request, game[0] + "_icon.png")).put("app_id", game[0])
				.put("name", game[1]).put("user_num", Long.parseLong(game[2]))
				.put("download_url", gameUrl(game[0]));
	}

	/** Where a game's file is downloaded from. */
	public static String gameUrl(String appId) throws IOException {
		return fileServer() + "/download/game" + appId + ".apk";
	}

	/** The Range header of the last download request, null when it asked for the whole file. */
	public static synchronized String lastRange() {
		return lastRange;
	}

	/** A small PNG whose colour follows the seed. */
	private static byte[] image(int seed) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(seed & 0xffffff).getRGB();
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The game file server's address, started on a free loopback port the first time. */
	private static synchronized String fileServer() throws IOException {
		if (files == null) {
			files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			files.setExecutor(Executors.newCachedThreadPool());
			files.createContext("/download/", DashboardRoutes::download);
			files.start();
		}
		return "http://127.0.0.1:" + files.getAddress().getPort();
	}

	/**
	 * Serves /download/game<appid>.apk, whole or from the byte a "Range: bytes=N-" asks for, in
	 * 4 KB pieces a little apart, as a slow network would, so a download can be stopped halfway.
	 */
	private static void download(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String appId = path.substring(path.lastIndexOf("/game") + 5).replace(".apk", "");
		byte[] data = gameFile(appId);
		String range = exchange.getRequestHeaders().getFirst("Range");
		synchronized (DashboardRoutes.class) {
			lastRange = range;
		}
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (from >= data.length) {
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return;
		}
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int at = from; at < data.length; at += 4096) {
				out.write(data, at, Math.min(4096, data.length - at));
				out.flush();
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped the download
		}
		exchange.close();
	}
}
