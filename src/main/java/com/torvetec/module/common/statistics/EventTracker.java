package com.torvetec.module.common.statistics;

import android.util.Log;

/**
 * The app's statistics: every event is written to the log under the tag "EventTracker".
 */
public class EventTracker
{
    private static final String TAG = "EventTracker";

    public static void init()
    {
        Log.i(TAG, "init");
    }

    public static void track(String event)
    {
        Log.i(TAG, event);
    }

    public static void track(String event, int value)
    {
        logEventWithValue(event, value);
    }

    public static void logEventWithValue(String event, Object value)
    {
        Log.i(TAG, event + " " + value);
    }

    public static void onPreUnlockDialogShow(int unlockType)
    {
        track("preunlock_popup_f000", unlockType);
    }

    /**
     * @param button 1 the positive button, 2 the negative one
     */
    public static void onPreUnlockDialogClick(int button, int unlockType)
    {
        track(button == 1 ? "preunlock_popup_a000" : "preunlock_popup_close", unlockType);
    }

    public static void onPreUnlockVideoFinish(int unlockType)
    {
        track("preunlock_video_suc", unlockType);
    }
}
