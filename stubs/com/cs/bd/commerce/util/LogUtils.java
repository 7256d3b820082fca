// Stand-in for the commerce SDK's log utility (com.cs.bd.commerce), written from its callers.
package com.cs.bd.commerce.util;

import android.util.Log;

/** The commerce SDK's log, written to android.util.Log. */
public final class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
