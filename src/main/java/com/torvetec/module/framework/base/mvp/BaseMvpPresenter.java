package com.torvetec.module.framework.base.mvp;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The presenter base: bound to one view, started and released by its host.
 */
public abstract class BaseMvpPresenter<V> implements BasePresenter
{
    protected V view;

    public BaseMvpPresenter(V view)
    {
        this.view = view;
    }

    protected Context getContext()
    {
        if (view instanceof Context)
        {
            return (Context) view;
        }
        return view instanceof Fragment ? ((Fragment) view).getContext() : null;
    }
}
