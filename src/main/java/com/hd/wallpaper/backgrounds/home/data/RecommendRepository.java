package com.hd.wallpaper.backgrounds.home.data;

import com.torvetec.module.common.base.model.bean.ModuleDataBean;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The wallpaper page's data: the wallpaper module and the first start flag.
 */
public interface RecommendRepository {

    Observable<ModuleDataBean> loadModuleData();

    Single<Boolean> queryFirstStart();

    Single<Boolean> markFirstStart(boolean first);

    void release();
}
