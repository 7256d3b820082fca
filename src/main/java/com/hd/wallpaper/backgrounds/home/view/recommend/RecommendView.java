package com.hd.wallpaper.backgrounds.home.view.recommend;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * The wallpaper page as RecommendPresenter sees it: the wallpaper module's child modules, or the
 * empty or error view.
 */
public interface RecommendView extends BaseView {

    /** The module about to be shown and the index, among its shown children, of the first screen. */
    void setModuleData(ModuleDataBean data, int firstScreenIndex);

    void setChildModules(List<ModuleDataBean> modules);

    void showEmptyView();

    void showErrorView(int errorCode, String message);
}
