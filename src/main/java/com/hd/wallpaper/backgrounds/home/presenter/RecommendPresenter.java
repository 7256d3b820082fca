/*
 * Loads the home recommendation modules and puts them in the recommend view. The first load uses
 * HomePreloadCache when it holds data, observing its data and error live values on the fragment's
 * lifecycle. Later loads, and any load without preloaded data, subscribe to the repository's
 * stream instead. Both paths end in showData, which drops null children and finds the first-screen
 * index, or in showError. checkFirstStart separately clears the stored first-start flag.
 */
package com.hd.wallpaper.backgrounds.home.presenter;

import android.arch.lifecycle.Observer;
import android.support.v4.app.Fragment;

import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.home.data.RecommendDataSource;
import com.hd.wallpaper.backgrounds.home.data.RecommendRepository;
import com.hd.wallpaper.backgrounds.home.preload.HomePreloadCache;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendView;
import com.hd.wallpaper.backgrounds.stat.Analytics;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends BaseMvpPresenter<RecommendView> implements IRecommendPresenter {

    /**
     * Taken from the preload cache when it has one, otherwise a new RecommendDataSource; release
     * releases it either way.
     */
    private RecommendRepository repository;
    private DisposableObserver<ModuleDataBean> dataObserver;

    private ModuleDataBean currentData;

    /**
     * Cleared only when a load actually uses preloaded data; a load without preloaded data leaves
     * it true.
     */
    private boolean firstLoad;

    public RecommendPresenter(RecommendView recommendView) {
        super(recommendView);
        repository = HomePreloadCache.getInstance().getRepository();
        if (repository == null) {
            repository = new RecommendDataSource(getContext());
        }
        firstLoad = true;
    }

    @Override
    public void initView() {
        loadData();
    }

    @Override
    public void release() {
        if(dataObserver != null && !dataObserver.isDisposed()) {
            dataObserver.dispose();
        }
        repository.release();
    }

    @Override
    public void loadData() {
        // 有缓存 && 第一次运行
        if (firstLoad && HomePreloadCache.getInstance().hasPreloadData()) {
            firstLoad = false;
            // The view doubles as the LifecycleOwner, so this branch needs the RecommendView to be
            // a Fragment, or the cast throws.
            Fragment fragment = (Fragment) view;
            LogUtils.i("dev", "使用 预加载的主界面数据");
            HomePreloadCache.getInstance().getModuleData().observe(fragment, new Observer<ModuleDataBean>() {
                @Override
                public void onChanged(ModuleDataBean data) {
                    handleData(data);
                }

                public void handleData(ModuleDataBean data) {
                    LogUtils.i("dev", "预加载的主界面数据 完成");
                    // For null data, showData has already shown the empty view; the error view is
                    // then shown as well.
                    showData(data);
                    if (data == null) {
                        showError(new Throwable("加载失败"));
                    }
                }
            });
            HomePreloadCache.getInstance().getError().observe(fragment, new Observer<Throwable>() {
                @Override
                public void onChanged(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) {
                    showError(throwable);
                }
            });
        } else {
            // A null stream means nothing is loaded and the view is left as it is.
            Observable<ModuleDataBean> observable = repository.loadModuleData();
            if (observable != null) {
                // An earlier load still running is dropped, so only the newest one reaches the view.
                if (dataObserver != null) dataObserver.dispose();
                dataObserver = new DisposableObserver<ModuleDataBean>() {
                    @Override
                    public void onNext(ModuleDataBean data) {
                        handleData(data);
                    }

                    public void handleData(ModuleDataBean data) {
                        showData(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onComplete() {
                        // Cleared on completion, so release has nothing left to dispose.
                        dataObserver = null;
                    }
                };
                // Recorded only when a repository load actually starts, not for the preloaded
                // path.
                Analytics.onHomeDataLoadStart();
                observable.subscribe(dataObserver);
                LogUtils.w("dev", "无预加载数据，开始加载的主界面数据");
            }
        }
    }

    private void showData(ModuleDataBean data) {
        if (data != null && data.getChildmodules() != null && !data.getChildmodules().isEmpty()) {
            List<ModuleDataBean> datas = new ArrayList<>();
            // Stays 0 if no child is marked first-screen, and the last marked child wins if
            // several are. It comes from the unfiltered list, so for children [null, A marked] it
            // is 1 while datas holds only A.
            int firstScreenIndex = 0;
            for (ModuleDataBean bean : data.getChildmodules()) {
                if (bean != null) {
                    datas.add(bean);
                }
                if (bean != null && bean.getFirstScreen() == 1) {
                    firstScreenIndex = data.getChildmodules().indexOf(bean);
                }
            }
            // currentData changes only on a non-empty result; otherwise control falls through to
            // the empty view.
            if (!datas.isEmpty() && view != null) {
                view.setModuleData(data, firstScreenIndex);
                view.setChildModules(datas);
                currentData = data;
                return;
            }
        }
        if (view != null) {
            view.showEmptyView();
        }
    }

    private void showError(Throwable e) {
        Logger.e("HomeActivity", "获取首页推荐数据失败，失败原因为:" + e.getMessage());
        if (view != null) {
            view.showErrorView(2, e.getMessage());
        }
    }

    @Override
    public void checkFirstStart() {
        // The subscribe has no consumer, so the chain runs only for its side effect of clearing
        // the first-start flag.
        repository
                .queryFirstStart()
                .flatMap(isFirstStart -> markIfFirstStart(isFirstStart))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Only a first start writes to storage; otherwise a ready false value keeps the chain a
     * Single.
     */
    private SingleSource<Boolean> markIfFirstStart(Boolean isFirstStart) throws Exception {
        if (isFirstStart) {
            return repository.markFirstStart(false);
        }
        return Single.just(false);
    }
}
