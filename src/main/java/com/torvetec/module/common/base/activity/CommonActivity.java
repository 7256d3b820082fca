/*
 * Builds every screen as a vertical layout with a title bar over a content frame, then runs the
 * subclass hooks in a fixed order: initData, the layout of getLayoutId(), initTitleBar, initViews,
 * initListeners, then createPresenter and initView. Both setContentView overrides fill only the
 * frame, so subclasses never replace the title bar. A presenter supplied by a subclass is released
 * in onDestroy.
 */
package com.torvetec.module.common.base.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.framework.base.mvp.BasePresenter;
import com.torvetec.module.framework.base.view.BaseView;

/**
 * Base of the app's screens: a title bar above the content of getLayoutId(), the init hooks called in
 * order, and a presenter started with the screen and released when it is destroyed.
 */
public abstract class CommonActivity extends AppCompatActivity implements INavigationBar, BaseView
{
    protected BasePresenter presenter;
    protected TitleBar titleBar;
    /**
     * Frame under the title bar that holds the screen's own views; it exists only once onCreate
     * has built the root.
     */
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        // GONE rather than INVISIBLE, so a hidden bar takes no height and the content fills the
        // screen.
        titleBar.setVisibility(getNavigationBarStyle() == NavigationBarStyle.NONE ? View.GONE : View.VISIBLE);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(this);
        // Height 0 with weight 1 gives the frame all the height the bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The superclass method is needed here because the override below would add root into its
        // own child frame.
        super.setContentView(root);

        // initData runs first so the layout and the later hooks can use what it reads.
        initData(savedInstanceState);
        // A layout id of 0 skips inflation, leaving the content to a later hook.
        if (getLayoutId() != 0)
        {
            setContentView(getLayoutId());
        }
        initTitleBar(titleBar);
        initViews();
        initListeners();
        // Made last, after views and listeners exist, since initView works on them.
        presenter = createPresenter();
        if (presenter != null)
        {
            presenter.initView();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (presenter != null)
        {
            presenter.release();
        }
    }

    @Override
    public void setContentView(int layoutResID)
    {
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view)
    {
        content.removeAllViews();
        content.addView(view);
    }

    public abstract int getLayoutId();

    public NavigationBarStyle getNavigationBarStyle()
    {
        return NavigationBarStyle.NORMAL;
    }

    public void initData(Bundle savedInstanceState)
    {
    }

    public void initTitleBar(TitleBar titleBar)
    {
    }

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

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
