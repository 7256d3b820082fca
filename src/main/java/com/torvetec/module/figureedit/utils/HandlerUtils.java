/*
 * Runs Runnables on the main thread through one shared static Handler, and ties a task to a
 * lifecycle so it fires only after a page has stayed started for one second. runWhenStarted
 * registers an observer whose ON_START posts a delayed check, ON_STOP cancels it, and ON_DESTROY
 * cancels it and drops its references.
 */
package com.torvetec.module.figureedit.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * @description Handler封装
 */
public class HandlerUtils
{
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行
     */
    public static void post(Runnable r)
    {
        if (r != null)
        {
            handler.post(r);
        }
    }

    /**
     * 执行一个任务，该任务仅延迟时间（可为0）
     */
    public static void postDelayed(Runnable r, long delayMillis)
    {
        if (r != null)
        {
            handler.postDelayed(r, delayMillis);
        }
    }

    /**
     * 取消执行一个任务
     */
    public static void removeTask(Runnable r)
    {
        // Removal matches by instance, so the same Runnable object that was posted must be passed.
        if (r != null)
        {
            handler.removeCallbacks(r);
        }
    }

    /**
     * 每次页面可见1秒后，若仍处于STARTED状态则执行任务
     */
    public static void runWhenStarted(LifecycleOwner owner, Runnable r)
    {
        if (owner != null && r != null)
        {
            Lifecycle lifecycle = owner.getLifecycle();
            // An owner already at STARTED or later receives ON_START as the observer is added, so
            // the one-second countdown begins at once.
            lifecycle.addObserver(new OnShowObserver(lifecycle, r));
        }
    }

    private static class OnShowObserver implements LifecycleObserver
    {
        /**
         * Held weakly so a pending task doesn't keep the lifecycle alive; once the reference is
         * gone, showTask does nothing.
         */
        private WeakReference<Lifecycle> lifecycleRef;
        private Runnable callback;

        OnShowObserver(Lifecycle lifecycle, Runnable callback)
        {
            this.lifecycleRef = new WeakReference<>(lifecycle);
            this.callback = callback;
        }

        /**
         * One Runnable per observer, so removeCallbacks in onStop and onDestroy cancels exactly
         * what onStart posted.
         */
        private Runnable showTask = new Runnable()
        {
            @Override
            public void run()
            {
                if (lifecycleRef != null)
                {
                    Lifecycle lifecycle = lifecycleRef.get();
                    if (lifecycle != null && callback != null)
                    {
                        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                        {
                            callback.run();
                        }
                    }
                }
            }
        };

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart()
        {
            handler.postDelayed(showTask, 1000);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop()
        {
            handler.removeCallbacks(showTask);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy()
        {
            handler.removeCallbacks(showTask);
            lifecycleRef = null;
            callback = null;
        }
    }
}
