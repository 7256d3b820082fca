package com.torvetec.module.figureedit.ui.main;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.torvetec.module.figureedit.bean.CatalogBean;
import com.torvetec.module.figureedit.bean.MouldItemBean;
import com.torvetec.module.framework.base.view.BaseView;

import java.util.List;

/**
 * The mould list as FigureCatalogPresenter sees it: catalogs and moulds, or their errors with
 * what was shown before the error.
 */
public interface FigureView extends BaseView {
    void onCatalogLoaded(List<CatalogBean> catalogs);

    void onContentLoaded(List<MouldItemBean> mouldItemBeans);

    void onCatalogError(List<CatalogBean> catalogs, String message);

    void onContentError(List<MouldItemBean> mouldItemBeans, String message);

    Activity getHostActivity();

    LifecycleOwner getLifecycleOwner();
}
