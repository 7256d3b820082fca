// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

import android.app.Activity;

import java.util.EnumMap;
import java.util.Map;

import flow.frame.ad.requester.AdRequester;

/** The reward video that unlocks content, one ad place per entrance. */
public final class UnlockVIPFilterAd {

    public enum AdEntrance { UnlockFigureMould, PreUnlock, FullUnlock }

    static final Map<AdEntrance, AdManager.Slot> SLOTS = new EnumMap<>(AdEntrance.class);

    public static void preload(AdEntrance entrance) {
        slot(entrance).load();
    }

    public static AdRequester get(AdEntrance entrance) {
        return slot(entrance);
    }

    /**
     * False while no ad is loaded: the listener is kept and gets onAdLoaded when a load ends.
     * Otherwise the ad is shown and the listener gets onAdCompleted, then onAdClosed.
     */
    public static boolean showAd(Activity activity, AdEntrance entrance, AdRequester.Listener listener) {
        return slot(entrance).show(listener);
    }

    private static AdManager.Slot slot(AdEntrance entrance) {
        AdManager.Slot slot = SLOTS.get(entrance);
        if (slot == null) {
            slot = new AdManager.Slot();
            SLOTS.put(entrance, slot);
        }
        return slot;
    }
}
