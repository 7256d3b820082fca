package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.content.Context;

import com.hd.wallpaper.backgrounds.home.preload.HomePreloadCache;
import com.torvetec.module.figureedit.repository.MouldRepository;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the preloads of the app's content (moulds and the wallpaper module) once per process.
 */
public final class HomeStartup {

    private static final AtomicBoolean started = new AtomicBoolean(false);

    private HomeStartup() {
    }

    public static void init(Context context) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        Context app = context.getApplicationContext();
        MouldRepository.preload(app);
        HomePreloadCache.getInstance().preload(app);
    }
}
