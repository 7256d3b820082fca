// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

import android.app.Activity;

import flow.frame.ad.requester.AdRequester;

/** The interstitial: one ad place shared by all its entrances. */
public class InterstitialAdManager {

    static InterstitialAdManager instance = new InterstitialAdManager();
    private final AdManager.Slot slot = new AdManager.Slot();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public static void preload() {
        instance.slot.load();
    }

    /** False while no interstitial is loaded; once shown, the listener gets onAdClosed. */
    public boolean show(Activity activity, BaseInterstitialAd.AdEntrance entrance, AdRequester.Listener listener) {
        return slot.show(listener);
    }
}
