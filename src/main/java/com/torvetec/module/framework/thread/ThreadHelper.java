/*
 * Holds one handler bound to the main looper, for posting work from any thread.
 */
package com.torvetec.module.framework.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadHelper
{
    private static final ThreadHelper instance = new ThreadHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadHelper getInstance()
    {
        return instance;
    }

    public static boolean isMainThread()
    {
        // True only on the thread that owns the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runOnMainThread(Runnable task)
    {
        // post always queues, even on the main thread, so the task runs later, never inline.
        mainHandler.post(task);
    }
}
