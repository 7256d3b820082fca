// Stand-in for the ad SDK (com.admodule.ad), written from its callers.
package com.admodule.ad.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.admodule.ad.bean.BaseAdBean;
import com.admodule.ad.commerce.AdManager;

/**
 * Loads one ad at a time. A load ends on the main looper after AdManager.AD_LOAD_DELAY_MS: with a
 * cached BaseAdBean, or with onAdFailed while a test has switched loading off.
 */
public abstract class BaseAdBiz {

    private BaseAdBean cached;

    /** The stand-in needs neither the context nor the ad parameters. */
    public BaseAdBiz(Context context, Object adParams) {
    }

    public boolean hasCachedAd() {
        return cached != null;
    }

    /** Takes the cached ad out of the cache; null when none is cached. */
    public BaseAdBean getAd() {
        BaseAdBean ad = cached;
        cached = null;
        return ad;
    }

    public void loadAd(AdLoadListener listener) {
        boolean loadable = AdManager.isLoadable();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (loadable) cached = new BaseAdBean();
            if (listener == null) return;
            if (loadable) {
                listener.onAdLoaded(cached);
            } else {
                listener.onAdFailed(this);
            }
        }, AdManager.AD_LOAD_DELAY_MS);
    }
}
