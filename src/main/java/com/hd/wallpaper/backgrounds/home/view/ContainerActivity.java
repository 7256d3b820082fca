/*
 * Hosts one Fragment chosen at runtime. initData reads the class name from the "fragment_class"
 * extra and the title from "title". It finishes the activity when the name is empty, unknown or
 * not a Fragment. onCreate builds a full-screen FrameLayout and adds that fragment to it, tagged
 * with its simple name. It sets up a delayed page-view event only when the fragment is a
 * RecommendFragment. Each resume schedules that event 700 ms later, and a pause or destroy cancels
 * it.
 */
package com.hd.wallpaper.backgrounds.home.view;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.torvetec.module.common.base.activity.CommonActivity;
import com.torvetec.module.common.base.activity.INavigationBar;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.framework.base.mvp.BasePresenter;

/**
 * 承载 Fragment 的容器页面, 由 Intent Extra "fragment_class" 指明显示的 Fragment
 */
public class ContainerActivity extends CommonActivity {
    
    /**
     * Null when initData finished the activity. The isFinishing checks in onCreate and
     * initTitleBar skip their work in that case.
     */
    private Class<? extends Fragment> fragmentClass;
    /**
     * Set only when the class check passes. It is null when no "title" extra was given, as with
     * the settings entry.
     */
    private String title;
    
    @Override
    public INavigationBar.NavigationBarStyle getNavigationBarStyle() {
        return INavigationBar.NavigationBarStyle.NORMAL;
    }
    
    @Override
    public void initTitleBar(TitleBar titleBar) {
        if (isFinishing()) {
            return;
        }
        titleBar.getBackView().setOnClickListener(view -> onBackClicked(view));
        titleBar.getTitleView().setText(title);
    }
    
    private void onBackClicked(View v) {
        finish();
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        String fragmentClassName = getIntent().getStringExtra("fragment_class");
        boolean terminate;//标志是否需要结束此 Activity
        // A null or empty name ends the activity without trying to load a class.
        terminate = TextUtils.isEmpty(fragmentClassName);
        if (!terminate) {
            try {
                Class<?> clazz = Class.forName(fragmentClassName);
                // Rejects classes that exist but are not support Fragments, so the unchecked cast
                // below holds.
                if (Fragment.class.isAssignableFrom(clazz)) {
                    //noinspection unchecked
                    fragmentClass = (Class<? extends Fragment>) clazz;
                    title = getIntent().getStringExtra("title");
                } else {
                    terminate = true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                terminate = true;
            }
        }
        
        if (terminate) {
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        
        FrameLayout content = new FrameLayout(this);
        // The fragment is added to this same id in transaction.add below, so the two must match
        // for it to land in this layout.
        content.setId(4081);
        content.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        
        setContentView(content);
        
        Fragment fragment = null;
        
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // On a fresh start, a new instance comes from the no-argument constructor. If
            // newInstance throws, the catch finishes the activity.
            if (savedInstanceState == null) {
                fragment = fragmentClass.newInstance();
            } else {
                // After recreation, a fragment may already be restored under this tag. It is
                // removed and the same instance is added again in this transaction. A new one is
                // made only if none was found.
                fragment = fm.findFragmentByTag(fragmentClass.getSimpleName());
                if (fragment != null) {
                    transaction.remove(fragment);
                } else {
                    fragment = fragmentClass.newInstance();
                }
            }
            
            // The simple class name is the tag that the restore path above looks up.
            transaction.add(4081, fragment, fragmentClass.getSimpleName());
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while creating or adding the fragment closes the activity.
            finish();
        }
        // fragment is still null if newInstance failed, so no event is set up in that case.
        if (fragment instanceof RecommendFragment) {
            //延迟上传
            handler = new Handler(Looper.myLooper());
            resumeTask = () -> reportIfResumed();
        }
    }
    
    private void reportIfResumed() {
        Lifecycle lifecycle = getLifecycle();
        //仅当页面进入resume状态的情况下才进行上传
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            EventTracker.track("wp_f000");
        }
    }
    
    @Override
    public int getLayoutId() {
        return 0;
    }
    
    @Override
    public void onSecondaryAction() {
        
    }
    
    @Override
    public void onTertiaryAction() {
        
    }
    
    @Override
    public BasePresenter createPresenter() {
        return null;
    }
    
    //延迟上传统计
    private Handler handler;
    /**
     * Both stay null unless the hosted fragment is a RecommendFragment. The resume, pause and
     * destroy handling then does nothing.
     */
    private Runnable resumeTask;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the posted task keeps it from running after the activity is destroyed.
        if (handler != null && resumeTask != null) {
            handler.removeCallbacks(resumeTask);
        }
        handler = null;
        resumeTask = null;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null && resumeTask != null) {
            //延迟上传
            handler.removeCallbacks(resumeTask);
            // Removing first keeps a single event pending across repeated resumes. reportIfResumed
            // checks the state again when it runs.
            handler.postDelayed(resumeTask, 700);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null && resumeTask != null) {
            handler.removeCallbacks(resumeTask);
        }
    }
}
