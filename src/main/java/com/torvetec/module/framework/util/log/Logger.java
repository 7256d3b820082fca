/*
 * Each level forwards its tag and message unchanged to the matching android.util.Log method, so
 * logcat filters by tag work as usual.
 */
package com.torvetec.module.framework.util.log;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void i(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }
}
