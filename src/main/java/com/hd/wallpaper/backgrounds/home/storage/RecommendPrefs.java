/*
 * Keeps the first-start flag in the private "recommend" preferences, with reads and writes wrapped
 * as Singles that run on the io scheduler.
 */
package com.hd.wallpaper.backgrounds.home.storage;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SpStorage;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class RecommendPrefs extends SpStorage {

    public RecommendPrefs(Context context) {
        super(context, "recommend", Context.MODE_PRIVATE);
    }

    public Single<Boolean> markFirstStart(boolean first) {
        return Single.just("first_start")
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    putBoolean(s, first);
                    // Emits the inverse of the value written, so markFirstStart(false) emits true.
                    return !first;
                });
    }

    public Single<Boolean> queryFirstStart() {
        return Single.just("first_start")
                .subscribeOn(Schedulers.io())
                .map(s -> getBoolean(s, true));
    }

}
