/*
 * Supplies the wallpaper page's data: a network request for the wallpaper module, and the
 * first-start flag kept in RecommendPrefs. The request runs on the io scheduler and is delivered
 * on the main thread. Each subscription to the module load goes into one shared disposable
 * container, so release() disposes every load started so far.
 */
package com.hd.wallpaper.backgrounds.home.data;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.storage.RecommendPrefs;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.common.base.model.remote.net.NetConstants;
import com.torvetec.module.common.data.remote.BaseRemoteSource;
import com.torvetec.module.framework.base.model.BaseModel;
import com.torvetec.module.framework.base.model.local.database.LocalDatabase;
import com.torvetec.module.framework.base.model.local.sp.SpStorage;
import com.torvetec.module.framework.base.model.remote.net.RemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The wallpaper module from the content server, delivered on the main thread, and the first start
 * flag in RecommendPrefs. release() cancels the loads it started.
 */
public class RecommendDataSource extends BaseModel implements RecommendRepository {
    /**
     * Holds the disposable of each module-load subscription until release().
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    public RecommendDataSource(Context context) {
        super(context);
    }

    @Override
    protected LocalDatabase createDatabase() {
        // No local database; only the preferences and the remote source are used.
        return null;
    }

    @Override
    protected SpStorage createLocalStorage() {
        return new RecommendPrefs(context);
    }

    @Override
    protected RemoteDataSource createRemoteSource() {
        return new BaseRemoteSource(context);
    }

    @Override
    public Observable<ModuleDataBean> loadModuleData() {
        // The cast holds because createRemoteSource builds a BaseRemoteSource, and the flag
        // methods' casts hold because createLocalStorage builds RecommendPrefs.
        return ((BaseRemoteSource) remoteSource).request(NetConstants.WALLPAPER_MODULE_ID, 0, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loads::add);
    }

    @Override
    public Single<Boolean> queryFirstStart() {
        return ((RecommendPrefs) localStorage).queryFirstStart();
    }

    @Override
    public Single<Boolean> markFirstStart(boolean first) {
        return ((RecommendPrefs) localStorage).markFirstStart(first);
    }

    @Override
    public void release() {
        // clear() disposes the tracked loads but leaves the container usable, so later loads are
        // still tracked.
        loads.clear();
    }
}
