package com.hd.wallpaper.backgrounds.guild;

import com.torvetec.module.framework.base.mvp.BasePresenter;

public interface GuildActionListener extends BasePresenter {

    /**
     * Presenter callback receiving the guide target of the tapped row.
     */
    void onGuideAction(int guideTarget);

}
