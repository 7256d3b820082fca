package com.hd.wallpaper.backgrounds.home.view.home;

import com.admodule.ad.bean.BaseAdBean;
import com.torvetec.module.framework.base.view.BaseView;

/**
 * The home screen as HomeAdPresenter sees it: shows the home ad.
 */
public interface AdHomeView extends BaseView
{
    boolean isFinishing();

    void displayAd(BaseAdBean adBean);

    void refreshView();
}
