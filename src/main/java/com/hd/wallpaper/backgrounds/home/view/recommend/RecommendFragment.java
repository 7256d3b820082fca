/*
 * Drives the wallpaper page's state layout for the presenter. The page starts in the loading
 * state, and the retry button returns to it and reloads. The presenter then either sets the module
 * and its children, which fills the tabs and shows the content state, or asks for the empty or
 * error state. The first-start check runs once the view is created.
 */
package com.hd.wallpaper.backgrounds.home.view.recommend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.home.presenter.IRecommendPresenter;
import com.hd.wallpaper.backgrounds.home.presenter.RecommendPresenter;
import com.torvetec.module.common.base.fragment.CommonFragment;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.mvp.BasePresenter;
import com.torvetec.module.framework.base.view.widget.multistate.MultiStateLayout;

import java.util.List;

/**
 * The wallpaper page: one tab per child module of the wallpaper module, the first screen selected;
 * loading, empty and error views (retry loads again). Checks the first start once its view exists.
 */
public class RecommendFragment extends CommonFragment implements RecommendView {
    private MultiStateLayout stateLayout;
    private TabLayout tabs;
    private ModuleDataBean firstScreen;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void initViews() {
        stateLayout = rootView.findViewById(R.id.msl_recommend);
        tabs = rootView.findViewById(R.id.tab_recommend);
        // State 4 is loading; states 1, 2 and 3 below are content, empty and error.
        stateLayout.switchState(4);
    }

    @Override
    public void initListeners() {
        rootView.findViewById(R.id.btn_refresh).setOnClickListener(v -> {
            stateLayout.switchState(4);
            ((IRecommendPresenter) presenter).loadData();
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return new RecommendPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((IRecommendPresenter) presenter).checkFirstStart();
    }

    @Override
    public void setModuleData(ModuleDataBean data, int firstScreenIndex) {
        // The index counts in the module's own child list, nulls included.
        firstScreen = data.getChildmodules().get(firstScreenIndex);
    }

    @Override
    public void setChildModules(List<ModuleDataBean> modules) {
        tabs.removeAllTabs();
        for (int i = 0; i < modules.size(); i++) {
            // A tab is selected only when its module is the very object taken in setModuleData, so
            // setModuleData must come first. An equal but different object does not match.
            tabs.addTab(tabs.newTab().setText(modules.get(i).getModuleName()), modules.get(i) == firstScreen);
        }
        stateLayout.switchState(1);
    }

    @Override
    public void showEmptyView() {
        stateLayout.switchState(2);
    }

    @Override
    public void showErrorView(int errorCode, String message) {
        // The code and message are not shown; only the error state is.
        stateLayout.switchState(3);
    }
}
