/*
 * Thin static wrappers that write debug and warning messages to the Android log under a tag.
 */
package sr.pago.sdk.utils;

import android.util.Log;

public final class Logger {

    public static void logDevelop(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
