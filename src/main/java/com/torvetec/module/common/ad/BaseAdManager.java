package com.torvetec.module.common.ad;

import android.content.Context;

import com.admodule.ad.bean.BaseAdBean;
import com.admodule.ad.biz.AdListener;
import com.admodule.ad.biz.AdLoadListener;
import com.admodule.ad.biz.BaseAdBiz;

/**
 * Base of an ad place's manager: loads one ad at a time through its ad biz and tells adListener how
 * each load ended (a failure only when adListener is an AdLoadListener). Its state counts the ads
 * that its screens still want: a loaded ad is ready to show while that count is above 0.
 */
public abstract class BaseAdManager {
    protected Context context;
    /** The ad place's parameters for the SDK: its module id. */
    protected Object adParams;
    protected AdListener adListener;
    protected AdState adState = new AdState();
    protected BaseAdBiz adBiz;
    private volatile boolean loading;

    public BaseAdManager(Context context) {
        this.context = context;
        adParams = getAdModuleId();
        adBiz = createAdBiz();
    }

    protected abstract BaseAdBiz createAdBiz();

    protected abstract int getAdModuleId();

    /** A one-off load for listener; false when none is started. */
    public abstract boolean loadAd(boolean adFilter, AdListener listener);

    /** True when no ad is cached and no load runs. */
    public boolean shouldLoad() {
        return !loading && !adBiz.hasCachedAd();
    }

    /** Starts a load unless one runs. */
    public synchronized void requestAd() {
        if (loading) {
            return;
        }
        loading = true;
        adBiz.loadAd(new AdLoadListener() {
            @Override
            public void onAdLoaded(BaseAdBean ad) {
                loading = false;
                adListener.onAdLoaded(ad);
            }

            @Override
            public void onAdFailed(Object error) {
                loading = false;
                if (adListener instanceof AdLoadListener) {
                    ((AdLoadListener) adListener).onAdFailed(error);
                }
            }

            @Override
            public void onAdClicked(Object adInfo) {
                adListener.onAdClicked(adInfo);
            }

            @Override
            public void onAdClosed(Object adInfo) {
                adListener.onAdClosed(adInfo);
            }
        });
    }

    /** Drops the cached ad and loads a new one. */
    public void refresh() {
        adBiz.getAd();
        requestAd();
    }

    /** A screen found no ad to show: loads one unless one is cached or loading. */
    public void onLoadFailed() {
        requestAd();
    }

    public boolean isReady() {
        return adState.getCount() > 0;
    }

    /** One wanted ad is shown: counts it off and takes it out of the cache. */
    public void recordShown() {
        adState.setCount(Math.max(0, adState.getCount() - 1));
        adBiz.getAd();
    }

    /** The state of an ad place: how many ads its screens still want. */
    public static class AdState {
        private int count;

        public synchronized int getCount() {
            return count;
        }

        public synchronized void setCount(int count) {
            this.count = count;
        }
    }
}
