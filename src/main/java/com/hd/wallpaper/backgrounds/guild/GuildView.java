package com.hd.wallpaper.backgrounds.guild;

import android.support.v4.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

/**
 * View contract exposing its host activity and marking a guide target unlocked.
 */
public interface GuildView extends BaseView {
    FragmentActivity getActivity();
    void onItemUnlocked(int guideTarget);
}
