/*
 * Maps a build-mode integer supplied by native code onto an enum. valueOf(int) scans the constants
 * linearly and falls back to NONE for unknown values, so 7 gives NONE. getBuildMode queries native
 * code on every call. isBuildModeDebugTest is true only for 0 (DEBUG) or 1 (TEST).
 */
package jp.cytatix.pocolondungeons;

public class GRUtility {
    public enum BuildMode {
        NONE(-1),
        DEBUG(0),
        TEST(1),
        STAGING(2),
        RELEASE(3);

        private final int value;
        private BuildMode(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        // intの値を変換したい場合はこれを使う
        public static BuildMode valueOf(int sum) {
            for (BuildMode e : BuildMode.values()) {
                if (e.getInt() == sum) {
                    return e;
                }
            }
            return BuildMode.NONE;
        }
    }

    private static native int getBuildModeJNI();

    public static BuildMode getBuildMode() {
        return BuildMode.valueOf(getBuildModeJNI());
    }

    public static boolean isBuildModeDebugTest() {
        BuildMode mode = getBuildMode();
        return (mode == BuildMode.DEBUG || mode ==BuildMode.TEST);
    }
}
