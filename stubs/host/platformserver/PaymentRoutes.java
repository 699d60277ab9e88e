/*
 * Part of the platform server stand-in (see PlatformServer): payment requests (products, orders, recharge history, balance, direct charge, transactions); every payment answers unpaid.
 * It keeps the products on sale, each user's coin balance (0 unless a run sets it), orders and
 * coin transactions. Orders are applied for but never paid: confirming one answers 156 (not
 * paid); cancelling one marks it cancelled. A direct charge hands out the channel pay page
 * (Kick9ChannelPayActivity, whose channel SDK stand-in answers unpaid). A transaction spends coins
 * the user already holds; too few coins answer 152 (insufficient balance).
 */
package platformserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentRoutes {
	/** Error codes the payment code handles. */
	public static final int INSUFFICIENT_BALANCE = 152;
	public static final int NOT_PAID = 156;

	/** One order of a user; status 0 is open, 1 complete, 2 cancelled. */
	public static final class Order {
		public final String orderId;
		public final String uid;
		public final String appName;
		public final long time;
		public final JSONObject product;
		public int status;

		Order(String orderId, String uid, String appName, JSONObject product) {
			this.orderId = orderId;
			this.uid = uid;
			this.appName = appName;
			this.time = System.currentTimeMillis() / 1000;
			this.product = product;
		}
	}

	private static final class Bill {
		final String uid;
		final long cost;
		boolean done;

		Bill(String uid, long cost) {
			this.uid = uid;
			this.cost = cost;
		}
	}

	private static final List<JSONObject> products = new ArrayList<JSONObject>();
	private static final Map<String, Long> balances = new LinkedHashMap<String, Long>();
	private static final TreeMap<Long, Order> orders = new TreeMap<Long, Order>();
	private static final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	private static long nextOrderId = 20160001;
	private static long nextBillId = 1;

	static {
		addProduct("1", "coins_100", "Coins", 100, "0.99");
		addProduct("2", "coins_550", "Coins", 550, "4.99");
	}

	private PaymentRoutes() {
	}

	static void register(PlatformServer server) {
		server.route("/charge/charge/product/get", PaymentRoutes::productList);
		server.route("/charge/charge/router/dispatch", PaymentRoutes::dispatch);
		server.route("/charge/charge/order/get_history", PaymentRoutes::history);
		server.route("/charge/charge/order/del_history_item", PaymentRoutes::deleteHistoryItem);
		server.route("/charge/charge/balance/get_balance", r -> withUser(r, user -> ok().put("balance", balance(user.uid))));
		server.route("/open/billing/apply_transaction", PaymentRoutes::applyTransaction);
		server.route("/open/billing/comfirm_transaction", PaymentRoutes::comfirmTransaction);
	}

	/** A product on sale: the platform item id, the store's product id, name, quantity and price text. */
	public static synchronized void addProduct(String itemId, String storeProductId, String name, long quantity, String price) {
		try {
			products.add(new JSONObject().put("item_id", itemId).put("3rd_product_id", storeProductId)
					.put("item_name", name).put("item_quantity", quantity).put("total_price", price));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void setBalance(String uid, long coins) {
		balances.put(uid, coins);
	}

	public static synchronized long balance(String uid) {
		Long coins = balances.get(uid);
		return coins == null ? 0 : coins;
	}

	/** A new open order of the user for the product with this item id; returns its id. */
	public static synchronized String addOrder(String uid, String itemId) {
		return newOrder(uid, "Game", product("item_id", itemId)).orderId;
	}

	/** The order, or null when there is none (never made, or deleted from the history). */
	public static synchronized Order order(String orderId) {
		return orders.get(Long.valueOf(orderId));
	}

	private interface UserAnswer {
		Object answer(Accounts.User user) throws Exception;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error", 0);
	}

	private static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("error", code).put("msg", msg);
	}

	/** Answers for the account named by uid; an unknown one must log in again (error 2). */
	private static synchronized Object withUser(PlatformServer.Request request, UserAnswer answer) throws Exception {
		Accounts.User user = Accounts.byUid(request.param("uid"));
		if (user == null) {
			return error(2, "Please log in again.");
		}
		return answer.answer(user);
	}

	private static JSONObject product(String key, String value) {
		for (JSONObject product : products) {
			if (product.optString(key).equals(value)) {
				return product;
			}
		}
		return null;
	}

	private static Order newOrder(String uid, String appName, JSONObject product) {
		Order order = new Order(String.valueOf(nextOrderId++), uid, appName, product);
		orders.put(Long.valueOf(order.orderId), order);
		return order;
	}

	private static Object productList(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> ok().put("charge_mode", 0).put("balance", balance(user.uid))
				.put("item_list", new JSONObject().put("items", new JSONArray(products))));
	}

	/** The order router: apply_order (type 1 recharge center, type 3 direct charge) and comfirm_order. */
	private static Object dispatch(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> {
			Order order;
			switch (String.valueOf(request.param("method"))) {
			case "apply_order":
				boolean direct = "3".equals(request.param("type"));
				JSONObject product = direct ? product("3rd_product_id", request.param("product_id"))
						: product("item_id", request.param("item_id"));
				if (product == null) {
					return error(151, "No such product.");
				}
				order = newOrder(user.uid, "Game " + request.param("appid"), product);
				JSONObject answer = ok().put("orderid", order.orderId);
				if (direct) {
					long price = Math.round(Double.parseDouble(product.getString("total_price")) * 100);
					answer.put("intent", "intent:#Intent;component=<packagename>/com.ixnovio.platform.channel.Kick9ChannelPayActivity"
							+ ";S.orderid=" + order.orderId + ";S.3rd_orderid=" + request.param("3rd_order_id")
							+ ";S.count=" + price + ";S.desc=" + product.getString("item_name")
							+ ";S.uid=" + user.uid + ";end");
				}
				return answer;
			case "comfirm_order":
				order = orders.get(Long.valueOf(request.param("orderid")));
				if (order == null || !order.uid.equals(user.uid)) {
					return error(155, "No such order.");
				}
				if ("1".equals(request.param("cancel"))) {
					order.status = 2;
					return ok().put("orderid", order.orderId);
				}
				return error(NOT_PAID, "The order is not paid.");
			default:
				return error(400, "Unknown method.");
			}
		});
	}

	/** The user's orders, newest first, from start, at most num. */
	private static Object history(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> {
			int start = Integer.parseInt(request.param("start"));
			int num = Integer.parseInt(request.param("num"));
			JSONArray page = new JSONArray();
			int index = 0;
			for (Order order : orders.descendingMap().values()) {
				if (order.uid.equals(user.uid) && index++ >= start && page.length() < num) {
					page.put(new JSONObject().put("order_id", order.orderId).put("app_name", order.appName)
							.put("time", order.time).put("total_value", order.product.getDouble("total_price"))
							.put("status", order.status).put("item_name", order.product.getString("item_name"))
							.put("quantity", order.product.getLong("item_quantity")));
				}
			}
			return ok().put("orders", page);
		});
	}

	private static Object deleteHistoryItem(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> {
			Order order = orders.get(Long.valueOf(request.param("orderid")));
			if (order == null || !order.uid.equals(user.uid)) {
				return error(155, "No such order.");
			}
			orders.remove(Long.valueOf(order.orderId));
			return ok();
		});
	}

	/** A bill for quantity x unitprice coins, when the user holds that many. */
	private static Object applyTransaction(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> {
			long cost = Math.round(Long.parseLong(request.param("quantity")) * Double.parseDouble(request.param("unitprice")));
			if (balance(user.uid) < cost) {
				return error(INSUFFICIENT_BALANCE, "Insufficient balance.");
			}
			String billId = String.valueOf(nextBillId++);
			bills.put(billId, new Bill(user.uid, cost));
			return ok().put("bill_id", billId);
		});
	}

	/** Spends the bill's coins; the session (sid) must be the user's. */
	private static Object comfirmTransaction(PlatformServer.Request request) throws Exception {
		return withUser(request, user -> {
			if (Accounts.bySession(request.param("sid")) != user) {
				return error(3, "Please log in again.");
			}
			Bill bill = bills.get(request.param("billid"));
			if (bill == null || bill.done || !bill.uid.equals(user.uid)) {
				return error(153, "No such transaction.");
			}
			if (balance(user.uid) < bill.cost) {
				return error(INSUFFICIENT_BALANCE, "Insufficient balance.");
			}
			balances.put(user.uid, balance(user.uid) - bill.cost);
			bill.done = true;
			return ok().put("bill_id", request.param("billid"));
		});
	}
}
