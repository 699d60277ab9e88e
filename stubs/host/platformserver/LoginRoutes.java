/*
 * Part of the platform server stand-in (see PlatformServer): sign-in and account requests (login, sign-up, verify codes, password reset, info upload, bind, logout, channel login).
 */
package platformserver;

final class LoginRoutes {
	private LoginRoutes() {
	}

	static void register(PlatformServer server) {
	}
}
