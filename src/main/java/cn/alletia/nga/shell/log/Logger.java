/*
 * Static wrappers over android.util.Log that give every message one fixed tag.
 */
package cn.alletia.nga.shell.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "NGAShell";

    /**
     * The message is a format only when arguments are given.
     */
    public static void debug(String msg, Object... args) {
        // A message logged with no arguments, such as a stat map, never goes through
        // String.format, so a percent sign in it cannot break the call.
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
