package com.torvetec.module.framework.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading, over Glide.
 */
public class ImageLoader
{
    /**
     * Glide ties each request to this context; with an activity, requests follow its lifecycle.
     */
    public static RequestManager with(Context context)
    {
        return Glide.with(context);
    }
}
