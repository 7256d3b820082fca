/*
 * Declares the two ad actions a home ad presenter adds to the base presenter: refreshing the ad
 * and showing it.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.mvp.BasePresenter;

@Deprecated
public interface HomeAdContract extends BasePresenter{
    
    /**
     * 刷新广告对象
     */
    void refreshAd();
    
    /**
     * 显示广告
     */
    void showAd();
}
