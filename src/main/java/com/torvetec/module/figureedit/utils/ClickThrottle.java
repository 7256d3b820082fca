/*
 * Lets an action through only when more than the interval, 500 ms by default, has passed since the
 * last accepted one; one static timestamp serves every caller.
 */
package com.torvetec.module.figureedit.utils;

/**
 * @description 点击事件节流器
 */
public class ClickThrottle
{
    private static long lastActionTime = -1;

    public static boolean isIntervalPassed()
    {
        return isIntervalPassed(500);
    }

    public static boolean isIntervalPassed(long interval)
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastActionTime > interval)
        {
            lastActionTime = currentTime;
            return true;
        }
        return false;
    }
}
