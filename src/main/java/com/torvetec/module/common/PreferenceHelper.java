/*
 * Gives access to the app's general private preferences file.
 */
package com.torvetec.module.common;

import android.content.Context;

import com.torvetec.module.framework.base.model.local.sp.SpStorage;

/**
 * The app's general preferences, file "preference_helper".
 */
public class PreferenceHelper extends SpStorage
{
    private PreferenceHelper(Context context)
    {
        super(context, "preference_helper", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context)
    {
        // Builds a new object on each call, on the application context, so no activity is held.
        return new PreferenceHelper(context.getApplicationContext());
    }
}
