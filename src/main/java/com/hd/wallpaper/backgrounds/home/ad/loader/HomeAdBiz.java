package com.hd.wallpaper.backgrounds.home.ad.loader;

import android.content.Context;

import com.admodule.ad.biz.BaseAdBiz;

/**
 * The home ad's loader in the ad SDK.
 */
public class HomeAdBiz extends BaseAdBiz {

    public HomeAdBiz(Context context, Object adParams) {
        super(context, adParams);
    }

    /** Marks the next loads as preloads or not; the SDK stand-in loads both alike, so nothing is kept. */
    public void setPreloading(boolean preloading) {
    }
}
