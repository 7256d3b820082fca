/*
 * Wraps the shared ad-loading base class for one ad module. The single instance builds a HomeAdBiz
 * as its loader and registers itself as the base class's adListener, so load results pass through
 * it to whatever listener the caller stored. Callers start loads with requestAd or pause and then
 * pull a cached ad with takeAd. preload loads nothing; it only bumps the shared ad state's count.
 */
package com.hd.wallpaper.backgrounds.home.ad.loader;

import android.content.Context;

import com.admodule.ad.bean.BaseAdBean;
import com.admodule.ad.biz.AdListener;
import com.admodule.ad.biz.AdLoadListener;
import com.admodule.ad.biz.BaseAdBiz;
import com.torvetec.module.common.ad.BaseAdManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Process-wide singleton that relays load, failure and click events to at most one listener set
 * through setListener; close events are dropped.
 */
public class HomeAdManager extends BaseAdManager implements AdLoadListener {

    private static volatile HomeAdManager instance;
    private boolean paused = false;
    private AdListener listener;

    /**
     * Double-checked locking on the volatile field: only the first caller, holding the class lock,
     * constructs the instance, and later calls return it without locking. The application context
     * is kept rather than the caller's context.
     */
    public static final HomeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeAdManager.class) {
                if (instance == null) {
                    instance = new HomeAdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private HomeAdManager(Context context) {
        super(context.getApplicationContext());
        // Makes the base class deliver load, failure and click events to the callbacks below,
        // which forward them to the stored listener.
        adListener = this;
    }

    @Override
    protected BaseAdBiz createAdBiz() {
        return new HomeAdBiz(context, adParams);
    }

    @Override
    public boolean shouldLoad() {
        return super.shouldLoad();
    }

    /**
     * On subscription, runs on an io thread, adds one to the shared ad state's count and emits a
     * placeholder object so callers can chain after the update.
     */
    public Single<Object> preload() {
        return Single.create(emitter -> {
            adState.setCount(adState.getCount() + 1);
            emitter.onSuccess(new Object());
        }).subscribeOn(Schedulers.io());
    }

    @Override
    protected int getAdModuleId() {
        return 5;
    }

    /**
     * Unlike requestAd, this reloads without consulting shouldLoad and sets paused instead of
     * clearing it.
     */
    public void pause() {
        paused = true;
        reloadAd();
    }

    @Override
    public synchronized void requestAd() {
        if (shouldLoad()) {
            paused = false;
            reloadAd();
        }
    }

    /**
     * Both pause and requestAd come through here, so the loader's preloading flag is cleared
     * before every base request made by this class.
     */
    private void reloadAd() {
        ((HomeAdBiz) adBiz).setPreloading(false);
        super.requestAd();
    }

    /**
     * Returns null when the loader has no cached ad, so callers must check the result.
     */
    public BaseAdBean takeAd() {
        if (adBiz.hasCachedAd()) {
            return adBiz.getAd();
        } else {
            return null;
        }
    }

    @Override
    @Deprecated
    public synchronized boolean loadAd(boolean adFilter, AdListener listener) {
        // Always returns false and ignores the listener passed in; loads go through requestAd, and
        // results go to the listener from setListener.
        return false;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(BaseAdBean adBaseBean) {
        if (listener != null) {
            listener.onAdLoaded(adBaseBean);
        }
    }

    @Override
    public void onAdFailed(Object adObj) {
        // The stored listener is typed AdListener, so failures reach it only if it also implements
        // AdLoadListener; instanceof also rejects a null listener.
        if (listener instanceof AdLoadListener) {
            ((AdLoadListener) listener).onAdFailed(adObj);
        }
    }

    @Override
    public void onAdClicked(Object adInfo) {
        if (listener != null) {
            listener.onAdClicked(adInfo);
        }
    }

    @Override
    public void onAdClosed(Object adInfo) {
    }
}
