/*
 * Writes long debug messages to logcat in chunks of up to 2000 characters, but only while enabled
 * is true.
 */
package free.unblock.vpnpro.utils;

import android.util.Log;

public class LogHelper {

    private static String tag = "LogUtil";

    private static int maxChunkLength = 2000;

    public static boolean enabled = true;

    /**
     * For a 4500-character message, this logs characters 0–2000 under tag LogUtil0 and 2000–4000
     * under LogUtil1, then 4000–4500 under LogUtil. At most 100 chunks are written, so text beyond
     * 200000 characters is not logged.
     */
    public static void logLong(String message) {
        if (enabled) {
            int nowlen = maxChunkLength;
            int len = message.length();
            int lastlen = 0;
            for (int i = 0; i < 100; i++) {
                if (len <= nowlen) {
                    Log.d(tag, message.substring(lastlen, len));
                    break;
                } else {
                    Log.d(tag + i, message.substring(lastlen, nowlen));
                    lastlen = nowlen;
                    nowlen = nowlen + maxChunkLength;
                }
            }
        }
    }
}
