/*
 * Part of the platform server stand-in (see PlatformServer): platform API requests (people, ads, polling).
 */
package platformserver;

final class ApiRoutes {
	private ApiRoutes() {
	}

	static void register(PlatformServer server) {
	}
}
