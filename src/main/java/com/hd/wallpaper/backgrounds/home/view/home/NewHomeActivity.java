/*
 * Runs the home screen. NewHomePresenter hands the entry values to showItems, which builds one
 * clickable row per value, tags it with its guide target and sends taps back to the presenter; the
 * settings control goes to the presenter too. A separate HomeAdPresenter fills the ad container,
 * which shows only while it holds a child. Once the rows are laid out, the click guide is told the
 * screen is ready.
 */
package com.hd.wallpaper.backgrounds.home.view.home;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admodule.ad.bean.BaseAdBean;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeAdPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomeContract;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenter;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.framework.base.mvp.BasePresenter;

import java.util.List;

/**
 * The launcher: the home screen with its entries, the settings control and the home ad.
 */
public class NewHomeActivity extends CommonActivity implements HomeView, AdHomeView {

    /** Guide target of each entry (by entry value) as the click guide looks for it. */
    private static final int[] GUIDE_TARGETS = {1, 3, 2, 4};

    private LinearLayout entries;
    private FrameLayout adContainer;
    /**
     * Created in onCreate after super.onCreate, and released in onDestroy before super.onDestroy.
     */
    private HomeAdPresenter adPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public NavigationBarStyle getNavigationBarStyle() {
        return NavigationBarStyle.NONE;
    }

    @Override
    public void initViews() {
        entries = findViewById(R.id.home_entries);
        adContainer = findViewById(R.id.home_ad_container);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.home_settings).setOnClickListener(v -> contract().openSettings());
    }

    @Override
    public BasePresenter createPresenter() {
        return new NewHomePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adPresenter = new HomeAdPresenter(this);
        adPresenter.initView();
        new GuildManager(this).initGuide();
        contract().triggerPreUnlock();
    }

    @Override
    protected void onDestroy() {
        adPresenter.release();
        super.onDestroy();
    }

    private NewHomeContract contract() {
        // The cast holds because createPresenter returns a NewHomePresenter.
        return (NewHomeContract) presenter;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void showItems(List<Integer> items) {
        String[] labels = getResources().getStringArray(R.array.home_entry_labels);
        entries.removeAllViews();
        for (int item : items) {
            TextView entry = new TextView(this);
            // An entry value indexes both the label array and GUIDE_TARGETS, so it must lie within
            // both. For example, value 1 shows label 1 and is tagged with target 3.
            entry.setText(labels[item]);
            entry.setTextSize(20);
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(0, 24, 0, 24);
            entry.setTag(R.id.id_click_guild, GUIDE_TARGETS[item]);
            // Each lambda captures its own item, so a tap reports that row's value.
            entry.setOnClickListener(v -> contract().onEntryClick(item));
            entries.addView(entry, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // After layout, so the click guide finds the entries on the screen.
        entries.post(GuildManager::notifyReady);
    }

    @Override
    public void displayAd(BaseAdBean adBean) {
        TextView ad = new TextView(this);
        ad.setText(R.string.home_ad);
        ad.setGravity(Gravity.CENTER);
        adContainer.removeAllViews();
        adContainer.addView(ad);
        refreshView();
    }

    @Override
    public void refreshView() {
        // Shows the container only while it holds an ad view; when it is empty it takes no space.
        adContainer.setVisibility(adContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
