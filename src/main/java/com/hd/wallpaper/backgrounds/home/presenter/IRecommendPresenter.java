package com.hd.wallpaper.backgrounds.home.presenter;

import com.torvetec.module.framework.base.mvp.BasePresenter;

/**
 * The wallpaper page's presenter as its fragment sees it.
 */
public interface IRecommendPresenter extends BasePresenter {

    void loadData();

    void checkFirstStart();
}
