package com.hd.wallpaper.backgrounds.version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as its package states it.
 */
public class VersionInfo {
    private final Context context;

    public VersionInfo(Context context) {
        this.context = context;
    }

    /** The versionName; empty when the package cannot be read. */
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
