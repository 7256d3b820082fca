/*
 * Records which guides have been shown, as one boolean per key in a private preferences file.
 */
package com.hd.wallpaper.backgrounds.guild.data;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SpStorage;

/**
 * The guides already shown, kept by key in the preferences file "guide_record".
 */
public class GuideRecordStore extends SpStorage {

    private GuideRecordStore(Context context) {
        super(context.getApplicationContext(), "guide_record", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new store on each call; every instance reads and writes the same file.
     */
    public static GuideRecordStore get(Context context) {
        return new GuideRecordStore(context);
    }

    public void markRecorded(String key) {
        putBoolean(key, true);
    }

    /**
     * False for any key that was never marked.
     */
    public boolean isRecorded(String key) {
        return getBoolean(key, false);
    }
}
