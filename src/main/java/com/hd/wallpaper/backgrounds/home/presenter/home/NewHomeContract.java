/*
 * Lists the home screen's user actions: an entry click by integer id, opening settings, and
 * starting the pre-unlock service.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import com.torvetec.module.framework.base.mvp.BasePresenter;

public interface NewHomeContract extends BasePresenter {
    
    /**
     * 首页入口点击
     *
     * @param item 入口标识
     */
    void onEntryClick(int item);
    
    /**
     * 点击设置
     */
    void openSettings();
    
    /**
     * 触发预解锁服务
     */
    void triggerPreUnlock();
}
