/*
 * Static logging entry points that ignore their arguments and return 0, so calls such as
 * ReportRecorder's logWarn produce no output.
 */
package tv.danmaku.ijk.media.player.c;

public class PlayerLog {

    public static int logInfo(String tag, String msg) {
        return 0;
    }

    public static int logFormat(String tag, String format, Object... args) {
        return 0;
    }

    public static int logWarn(String tag, String msg) {
        return 0;
    }

    public static int logError(String tag, String msg) {
        return 0;
    }
}
