/*
 * Static helpers writing to the Android log under one tag, at debug level for every method except
 * error, which writes at error level.
 */
package jp.co.sydatra.ebook.core.util;

import android.util.Log;

/**
 * Debug logging of the viewer core; messages go to the Android log under one tag.
 */
public final class DebugLog {

    private static final String TAG = "HBViewerCore";

    private DebugLog() {
    }

    /**
     * The log methods do not check this themselves; callers can test it first to skip building
     * messages.
     */
    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void log(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public static void log(Throwable t, String message) {
        Log.d(TAG, String.valueOf(message), t);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
