/*
 * Does for fragments what the activity base does for screens: arguments are read in onCreate and
 * the layout is inflated in onCreateView. Once the view exists, the view and listener hooks run
 * before the presenter is created and told initView, and onDestroy releases it.
 */
package com.torvetec.module.common.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvetec.module.framework.base.mvp.BasePresenter;
import com.torvetec.module.framework.base.view.BaseView;

/**
 * Base of the app's fragments: reads its arguments, inflates getLayoutId() into rootView, calls the
 * init hooks and starts its presenter; the presenter is released when the fragment is destroyed.
 */
public abstract class CommonFragment extends Fragment implements BaseView
{
    protected View rootView;
    protected Context context;
    protected BasePresenter presenter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept from attach so subclasses have a context at hand.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is null when none were set, so readArguments must accept null.
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        // Created after initViews and initListeners so initView finds the views ready.
        presenter = createPresenter();
        if (presenter != null)
        {
            presenter.initView();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            presenter.release();
        }
    }

    public void readArguments(Bundle args)
    {
    }

    public abstract int getLayoutId();

    public void initViews()
    {
    }

    public void initListeners()
    {
    }

    public BasePresenter createPresenter()
    {
        return null;
    }
}
