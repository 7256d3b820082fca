package com.hd.wallpaper.backgrounds.home.view.home;

import android.support.v4.app.FragmentActivity;

import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * The home screen as NewHomePresenter sees it: its activity and the entries it shows.
 */
public interface HomeView extends BaseView
{
    FragmentActivity getActivity();

    void showItems(List<Integer> items);
}
