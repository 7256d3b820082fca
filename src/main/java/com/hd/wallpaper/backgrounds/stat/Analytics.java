package com.hd.wallpaper.backgrounds.stat;

import com.torvetec.module.common.statistics.EventTracker;

/**
 * Statistics of the home's content.
 */
public final class Analytics {

    private Analytics() {
    }

    /** A wallpaper page starts loading its module itself (no preloaded data). */
    public static void onHomeDataLoadStart() {
        EventTracker.track("home_data_load_start");
    }
}
