package com.hd.wallpaper.backgrounds.home.storage;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.BaseSpModel;

import io.reactivex.x;

public class RecommendPrefs extends BaseSpModel {

    public RecommendPrefs(Context context) {
        super(context, "recommend", 0);
    }

    /**
     * Stores first under key first_start, then emits its opposite. For example, storing false
     * emits true.
     */
    public x<Boolean> markFirstStart(boolean first) {
        return x.a("first_start")
                .a(io.reactivex.f.a_2.b())
                .b(s -> {
                    putBoolean(s, first);
                    return !first;
                });
    }

    /**
     * Emits true when first_start was never written.
     */
    public x<Boolean> queryFirstStart() {
        return x.a("first_start")
                .a(io.reactivex.f.a_2.b())
                .b(s -> getBoolean(s, true));
    }

}
