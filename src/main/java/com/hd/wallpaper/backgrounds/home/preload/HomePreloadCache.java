package com.hd.wallpaper.backgrounds.home.preload;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.hd.wallpaper.backgrounds.home.data.RecommendDataSource;
import com.hd.wallpaper.backgrounds.home.data.RecommendRepository;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;

/**
 * The home's preload of the wallpaper module (started by HomeStartup). What a preload made, its
 * repository and the LiveData of its module and of its error, is handed on once, to the first
 * wallpaper page: each getter gives null after its first call, so later pages load their own.
 */
public class HomePreloadCache {
    private static final HomePreloadCache instance = new HomePreloadCache();

    private RecommendRepository repository;
    private MutableLiveData<ModuleDataBean> moduleData;
    private MutableLiveData<Throwable> error;

    public static HomePreloadCache getInstance() {
        return instance;
    }

    /** Starts loading the wallpaper module; called on the main thread. */
    public void preload(Context context) {
        RecommendDataSource source = new RecommendDataSource(context.getApplicationContext());
        MutableLiveData<ModuleDataBean> data = new MutableLiveData<>();
        MutableLiveData<Throwable> failure = new MutableLiveData<>();
        repository = source;
        moduleData = data;
        error = failure;
        source.loadModuleData().subscribe(data::setValue, failure::setValue);
    }

    public RecommendRepository getRepository() {
        RecommendRepository handed = repository;
        repository = null;
        return handed;
    }

    public boolean hasPreloadData() {
        return moduleData != null;
    }

    public LiveData<ModuleDataBean> getModuleData() {
        LiveData<ModuleDataBean> handed = moduleData;
        moduleData = null;
        return handed;
    }

    public LiveData<Throwable> getError() {
        LiveData<Throwable> handed = error;
        error = null;
        return handed;
    }
}
