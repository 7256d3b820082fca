/*
 * Drives the home-screen ad for an AdHomeView through the shared HomeAdManager. initView registers
 * a load listener on the manager and starts a preload whose end is handled on the main thread.
 * Both paths lead into showAdIfReady, which displays the ad and records the showing. release has
 * to run before the screen goes away so the manager stops calling back into it.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.admodule.ad.bean.BaseAdBean;
import com.admodule.ad.biz.AdLoadListener;
import com.admodule.ad.commerce.CommerceAdHelper;
import com.hd.wallpaper.backgrounds.home.ad.loader.HomeAdManager;
import com.hd.wallpaper.backgrounds.home.view.home.AdHomeView;
import com.torvetec.module.common.base.model.ModelHolder;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;
import com.torvetec.module.framework.thread.ThreadHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 首页广告显示展示层
 *
 * @see HomeAdManager 广告管理类
 */
@Deprecated
public class HomeAdPresenter extends BaseMvpPresenter<AdHomeView>
        implements HomeAdContract {
    
    private HomeAdManager adModel;
    
    public HomeAdPresenter(AdHomeView view) {
        super(view);
        adModel = HomeAdManager.getInstance(getContext());
    }
    
    @Override
    public void release() {
        // The manager outlives this screen, so the listener that holds the view is dropped.
        adModel.setListener(null);
    }
    
    @Override
    public void initView() {
        ModelHolder.getInstance().prepare();
        //监听回调
        adModel.setListener(new AdLoadListener() {
            // Set on the first failed load and never reset. After that, loaded ads are shown even
            // when the manager does not report ready.
            private boolean isError = false;
            
            @Override
            public void onAdLoaded(BaseAdBean adBean) {
                showAdIfReady(adBean, isError);
            }
            
            @Override
            public void onAdFailed(Object adObj) {
                isError = true;
                // The callback may arrive off the main thread. refreshView is called directly on
                // the main thread and posted to it otherwise.
                if (ThreadHelper.isMainThread()) {
                    view.refreshView();
                } else {
                    ThreadHelper.getInstance().runOnMainThread(this::refreshAdView);
                }
                adModel.refresh();
                adModel.pause();
            }
            
            private void refreshAdView() {
                view.refreshView();
            }
        });
        //预加载广告
        adModel.preload()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPreloadEnd);
    }
    
    private void onPreloadEnd(Object result, Throwable error) throws Exception {
        adModel.onLoadFailed();
        showAdIfReady(adModel.takeAd(),false);
    }
    
    /**
     * Shows only a non-null ad on a screen that is not finishing, and only when the manager is
     * ready or a failure has been seen. For example, an ad with isReady false is still displayed
     * after an earlier failure.
     */
    private void showAdIfReady(BaseAdBean adBean, boolean error) {
        if (adBean != null && !view.isFinishing()) {
            if (error || adModel.isReady()) {
                view.displayAd(adBean);
                adModel.recordShown();
            }
        }
    }
    
    @Override
    public void refreshAd() {
        adModel.refresh();
    }
    
    @Override
    public void showAd() {
        CommerceAdHelper.showAd();
    }
}
