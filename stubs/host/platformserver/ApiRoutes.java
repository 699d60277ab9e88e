/*
 * Part of the platform server stand-in (see PlatformServer): platform API requests (people, ads, polling).
 * It counts, for each user, the new system messages and custom-service replies sent to them (polling
 * reports these counts), and holds the ads to promote; their images are drawn when asked for.
 */
package platformserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiRoutes {
	private static final Map<String, Integer> newSystemMessages = new HashMap<String, Integer>();
	private static final Map<String, Integer> newCustomServiceMessages = new HashMap<String, Integer>();
	private static final List<String> adAppIds = new ArrayList<String>();

	private ApiRoutes() {
	}

	static void register(PlatformServer server) {
		server.route("/open/user/get", ApiRoutes::getPeople);
		server.route("/pf/sys/data/get", request -> poll(server, request));
		server.route("/pf/xpromo/xp/get", request -> ok().put("xpromo", ads(server, request)));
		server.route("/pf/xpromo/img/", ApiRoutes::adImage);
	}

	/** A new system message for the user (a uid): polling counts it as new. */
	public static synchronized void addSystemMessage(String uid) {
		add(newSystemMessages, uid);
	}

	/** A new custom-service reply for the user: polling counts it as new. */
	public static synchronized void addCustomServiceMessage(String uid) {
		add(newCustomServiceMessages, uid);
	}

	/** An ad promoting the app: polling hands it out, with its three images. */
	public static synchronized void addAd(String appId) {
		adAppIds.add(appId);
	}

	public static synchronized void clearAds() {
		adAppIds.clear();
	}

	private static void add(Map<String, Integer> counts, String uid) {
		Integer count = counts.get(uid);
		counts.put(uid, count == null ? 1 : count + 1);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error", 0);
	}

	/** The user named by val ("me": the asking uid); the asker must be an account. */
	private static Object getPeople(PlatformServer.Request request) throws Exception {
		Accounts.User me = Accounts.byUid(request.param("uid"));
		if (me == null) {
			return new JSONObject().put("error", 2).put("msg", "Please log in again.");
		}
		String val = request.param("val");
		Accounts.User user = "me".equals(val) ? me : Accounts.byUid(val);
		JSONObject answer = ok();
		if (user != null) {
			answer.put("user", new JSONObject()
					.put("user_id", user.uid)
					.put("nickname", user.nickname())
					.put("sex", user.field("sex", "0"))
					.put("birthday", user.field("birthday", ""))
					.put("thumb", user.field("thumb", "")));
		}
		return answer;
	}

	/** The new message counts of the asking uid, the custom-service contact (the chat) and the ads. */
	private static synchronized Object poll(PlatformServer server, PlatformServer.Request request) throws Exception {
		String uid = request.param("uid");
		Integer system = newSystemMessages.get(uid);
		Integer customService = newCustomServiceMessages.get(uid);
		return ok()
				.put("sys_msg_count", String.valueOf(system == null ? 0 : system))
				.put("cs_msg_count", String.valueOf(customService == null ? 0 : customService))
				.put("cs_info", new JSONObject().put("type", "0"))
				.put("xp", new JSONObject().put("xpromo", ads(server, request)));
	}

	private static synchronized JSONArray ads(PlatformServer server, PlatformServer.Request request) throws Exception {
		JSONArray array = new JSONArray();
		String images = server.url() + "/" + request.region + "/pf/xpromo/img/";
		for (int i = 0; i < adAppIds.size(); i++) {
			int id = i + 1;
			array.put(new JSONObject().put("id", id).put("app_id", adAppIds.get(i))
					.put("pic1", images + "xp" + id + "_1.png")
					.put("pic2", images + "xp" + id + "_2.png")
					.put("pic3", images + "xp" + id + "_3.png"));
		}
		return array;
	}

	/** A PNG of one colour: square for pic2 (the dialog), a 320 x 50 banner for pic1 and pic3. */
	private static Object adImage(PlatformServer.Request request) throws Exception {
		boolean square = request.path.endsWith("_2.png");
		BufferedImage image = new BufferedImage(64, square ? 64 : 10, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(40, 120, 200).getRGB();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
