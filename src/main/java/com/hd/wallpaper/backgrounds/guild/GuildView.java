package com.hd.wallpaper.backgrounds.guild;

import android.support.v4.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

/**
 * View contract exposing its host activity and showing a guide by integer id.
 */
public interface GuildView extends BaseView {
    FragmentActivity getActivity();
    void showGuide(int guide);
}
