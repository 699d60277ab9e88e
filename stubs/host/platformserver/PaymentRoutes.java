/*
 * Part of the platform server stand-in (see PlatformServer): payment requests (products, orders, recharge history, balance, direct charge, transactions); every payment answers unpaid.
 */
package platformserver;

final class PaymentRoutes {
	private PaymentRoutes() {
	}

	static void register(PlatformServer server) {
	}
}
