/*
 * Part of the platform server stand-in (see PlatformServer): dashboard requests (profile and its edits, messages, custom service and chat, banner, game list and detail, game downloads).
 */
package platformserver;

final class DashboardRoutes {
	private DashboardRoutes() {
	}

	static void register(PlatformServer server) {
	}
}
