package com.hd.wallpaper.backgrounds.guild;

import com.torvetec.module.framework.base.mvp.BasePresenter;

public interface GuildActionListener extends BasePresenter {

    /**
     * Presenter callback receiving an integer guide action from the guide flow.
     */
    void onGuideAction(int action);

}
