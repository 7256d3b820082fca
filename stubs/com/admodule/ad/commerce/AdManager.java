// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.commerce;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.requester.AdResult;

/**
 * The ad SDK's entry, and the stand-in's switches: a test may turn loading off (setLoadable) or
 * drop all ad state (reset). Nothing else changes them.
 */
public class AdManager {

    /** How long a load takes before it ends on the main looper. */
    public static final long AD_LOAD_DELAY_MS = 1000;

    private static final AdManager INSTANCE = new AdManager();
    private static boolean loadable = true;
    private static Handler handler;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Starts loading the interstitial. */
    public static void prepare() {
        InterstitialAdManager.preload();
    }

    public boolean showInterstitial(Activity activity, BaseInterstitialAd.AdEntrance entrance,
                                    AdRequester.Listener listener) {
        return InterstitialAdManager.getInstance().show(activity, entrance, listener);
    }

    /** A test's switch: while off, loads start no more (ad places) or fail (BaseAdBiz). */
    public static void setLoadable(boolean on) {
        loadable = on;
    }

    public static boolean isLoadable() {
        return loadable;
    }

    /** A test's reset: loading on, no ad loaded, loading, kept, pending or registered. */
    public static void reset() {
        loadable = true;
        handler().removeCallbacksAndMessages(null);
        UnlockVIPFilterAd.SLOTS.clear();
        InterstitialAdManager.instance = new InterstitialAdManager();
        FigureBannerAd.instance = new FigureBannerAd();
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * One ad place. A load ends after AD_LOAD_DELAY_MS and hands onAdLoaded to the listener kept by
     * a show that found no ad. A show takes the loaded ad and posts onAdCompleted, then onAdClosed.
     */
    static final class Slot extends AdRequester {
        private boolean loading;
        private boolean loaded;
        private Listener kept;

        void load() {
            if (loading || loaded || !loadable) return;
            loading = true;
            handler().postDelayed(() -> {
                loading = false;
                loaded = true;
                Listener listener = kept;
                kept = null;
                if (listener != null) listener.onAdLoaded(this, new AdResult());
            }, AD_LOAD_DELAY_MS);
        }

        boolean show(Listener listener) {
            if (!loaded) {
                kept = listener;
                load();
                return false;
            }
            loaded = false;
            kept = null;
            handler().post(() -> {
                listener.onAdCompleted(this);
                listener.onAdClosed(this);
            });
            return true;
        }

        /** Drops the kept listener; a loaded ad stays for the next show. */
        @Override
        public void release() {
            kept = null;
        }
    }
}
