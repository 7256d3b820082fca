/*
 * Presents the home screen. It feeds entry ids from a HomeDataSource into the HomeView, sends
 * entry clicks to a HomeToPhotoMaskPresenter or to the fragment container activity, and sends
 * tracking events. initView builds the handler, data source, helper presenter and result listener.
 * It then registers itself as a lifecycle observer of the view's activity, so onStart, onResume
 * and onPause follow that activity. Each resume schedules a page-view event 700 ms later, and a
 * pause drops it, so only a page that stays resumed is counted. Construction also counts app
 * launches, once per process, in private preferences.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.colorfulwallpaper.camera.R;
import com.cs.bd.commerce.util.LogUtils;
import com.hd.wallpaper.backgrounds.ad.GuideAdController;
import com.hd.wallpaper.backgrounds.home.model.HomeDataSource;
import com.hd.wallpaper.backgrounds.home.model.HomeDataSourceImpl;
import com.hd.wallpaper.backgrounds.home.view.home.HomeView;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.torvetec.module.common.statistics.EventTracker;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;
import com.torvetec.module.framework.base.model.local.sp.SpStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewHomePresenter
        extends BaseMvpPresenter<HomeView>
        implements LifecycleObserver, NewHomeContract {
    
    /** 数据源 */
    private HomeDataSource homeDataSource;
    
    /** 数据监听 */
    private Observer<List<Integer>> dataObserver;
    
    /**
     * Created in initView and cleared in release. Every use checks it for null, so nothing happens
     * after release.
     */
    private HomeToPhotoMaskPresenter photoMaskPresenter;
    
    /** 页面结果回调 */
    private GuideAdController.ActivityResultListener resultListener;
    
    /** 用于延迟上传统计 */
    private Handler handler;
    /**
     * Runs reportIfResumed. The same instance is kept so it can be removed from the handler.
     */
    private Runnable resumeTask;
    
    
    /**
     * @param view 首页视图
     */
    public NewHomePresenter(HomeView view) {
        super(view);
        // Counts the launch only for the first presenter built in a process. Later ones hit the
        // AtomicBoolean guard.
        LaunchStatistics.recordLaunch(view.getActivity());
    }
    
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (photoMaskPresenter != null) {
            photoMaskPresenter.warmUpAd();
        }
    }
    
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (handler != null && resumeTask != null) {
            //延迟上传
            handler.removeCallbacks(resumeTask);
            // Removing the task first keeps at most one pending when the page resumes repeatedly.
            handler.postDelayed(resumeTask, 700);
        }
    }
    
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (handler != null && resumeTask != null) {
            handler.removeCallbacks(resumeTask);
        }
    }
    
    /**
     * Order matters here. homeDataSource must exist before observeData, which skips when it is
     * null. The handler binds to the calling thread's Looper, so this must run on a thread that
     * has one.
     */
    @Override
    public void initView() {
        //延迟上传
        handler = new Handler(Looper.myLooper());
        resumeTask = () -> reportIfResumed();
        homeDataSource = new HomeDataSourceImpl(getContext());
        photoMaskPresenter = new HomeToPhotoMaskPresenter();
        resultListener = (requestCode, resultCode, data) -> onActivityResult(requestCode, resultCode, data);
        // Registering here makes the @OnLifecycleEvent methods above follow the activity's
        // lifecycle events.
        view.getActivity().getLifecycle().addObserver(this);
        LogUtils.i("NewHomePresenter", "获取主界面入口数据");
        observeData();
        HomeStartup.init(getContext());
        EventTracker.init();
    }
    
    private void reportIfResumed() {
        // The event is dropped if the view or its activity is gone, or the page has left the
        // resumed state, by the time the delayed task runs.
        if (view != null) {
            FragmentActivity activity = view.getActivity();
            if (activity != null) {
                Lifecycle lifecycle = activity.getLifecycle();
                //仅当页面进入resume状态的情况下才进行上传
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    EventTracker.track("main_f000");
                }
            }
        }
    }
    
    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (photoMaskPresenter != null) {
            photoMaskPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void release() {
        //取消延迟上传
        if (handler != null && resumeTask != null) {
            handler.removeCallbacks(resumeTask);
        }
        // After this, onEntryClick returns early and observeData does nothing. The lifecycle
        // callbacks find these fields null and skip their work.
        handler = null;
        resumeTask = null;
        homeDataSource = null;
        photoMaskPresenter = null;
        resultListener = null;
    }
    
    public void observeData() {
        if (homeDataSource != null) {
            LiveData<List<Integer>> data = homeDataSource.getEntries();
            // One observer is reused across calls. Removing it before observing again keeps the
            // LiveData from holding it twice. The activity is the lifecycle owner, so delivery
            // follows that activity's lifecycle.
            if (dataObserver == null) {
                dataObserver = list -> showItems(list);
            } else {
                data.removeObserver(dataObserver);
            }
            data.observe(view.getActivity(), dataObserver);
        }
    }
    
    private void showItems(List<Integer> list) {
        if (view != null) {
            view.showItems(list);
        }
    }
    
    @Override
    public void onEntryClick(int item) {
        // Clicks that arrive after release are ignored.
        if (photoMaskPresenter == null) {
            return;
        }
        FragmentActivity activity = view.getActivity();
        if (activity == null) {
            // Throws if the view has no activity; a clicked entry is expected to have one.
            throw new NullPointerException("NewHomePresenter : INewHomeView.getActivity() return null");
        }
        
        // The shared result listener is attached on every click. Activity results delivered
        // through GuideAdController then reach photoMaskPresenter.onActivityResult.
        GuideAdController guideAdController = GuideAdController.get(activity);
        //设置监听
        guideAdController.setResultListener(resultListener);
        // Ids 0 to 2 go through photoMaskPresenter with different setEntry arguments and the same
        // value 401. Id 3 opens the wallpaper list in the container activity. Any other id only
        // sets the listener.
        switch (item) {
            case 0:
                photoMaskPresenter.setEntry(11, 2);
                photoMaskPresenter.unlockForFragment(guideAdController, 401);
                EventTracker.track("main_old_a000");
                break;
            case 1:
                //剪切-入口
                photoMaskPresenter.setEntry(15, 4);
                photoMaskPresenter.unlockForFragment(guideAdController, 401);
                EventTracker.track("main_cut_a000");
                break;
            case 2:
                photoMaskPresenter.setEntry(14, 1);
                photoMaskPresenter.unlockForFragment(guideAdController, 401);
                EventTracker.track("main_cart_a000");
                break;
            case 3:
                //壁纸入口
                Bundle extras = new Bundle();
                // ContainerActivity.initData reads these two keys. It finishes if the
                // class name is missing or is not a Fragment.
                extras.putString("fragment_class", RecommendFragment.class.getName());
                extras.putString("title", activity.getString(R.string.function_wallpaper));
                ServiceRouter.navigate("/main", "/containerActivity", extras);
                EventTracker.track("main_wp_a000");
                break;
        }
    }
    
    @Override
    public void openSettings() {
        Bundle extras = new Bundle();
        // Only the fragment class is passed, so the container gets no title extra for settings.
        extras.putString("fragment_class", MoreFragment.class.getName());
        ServiceRouter.navigate("/main", "/containerActivity", extras);
        EventTracker.track("main_set_a000");
    }
    
    @Override
    public void triggerPreUnlock() {
        // Does nothing when the router returns no IPreUnlock service.
        IPreUnlock preUnlock = ServiceRouter.getService(IPreUnlock.class);
        if (preUnlock != null) {
            preUnlock.start();
        }
    }
    
    /**
     * 启动次数偏好设置
     */
    private static class StartCountPrefs extends SpStorage {
        
        /**
         * Backed by the private preference file "StartCount". The count reads 0 until the first
         * launch is recorded.
         */
        StartCountPrefs(Context context) {
            super(context, "StartCount", Context.MODE_PRIVATE);
        }
        
        int getCount() {
            return getInt("count", 0);
        }
        
        /**
         * recordLaunch is the only caller shown here, and it runs at most once per process.
         */
        void incrementCount() {
            int count = getCount();
            putInt("count", count + 1);
        }
    }
    
    /**
     * 统计启动
     */
    private static final class LaunchStatistics {
        
        /**
         * Set on the first recordLaunch so only one launch per process is counted.
         */
        private static final AtomicBoolean launchRecorded = new AtomicBoolean(false);
        
        private static void recordLaunch(Context context) {
            //每个进程只统计一次
            if (!launchRecorded.compareAndSet(false, true)) {
                return;
            }
            
            context = context.getApplicationContext();
            StartCountPrefs prefs = new StartCountPrefs(context);
            int count = prefs.getCount();
            LogUtils.i("NewHomePresenter", "应用已启动次数: " + (count + 1));
            // count holds the launches before this one, so 1 means this is the second launch. For
            // example, a stored 1 logs 2 and triggers the same-day check.
            if (count == 1) {
                long now = System.currentTimeMillis();
                long firstInstallTime;
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    firstInstallTime = packageInfo.firstInstallTime;
                } catch (Exception e) {
                    LogUtils.i("NewHomePresenter", "获取安装日期失败");
                    // If the install time can't be read, the launch is still counted but no event
                    // is sent.
                    prefs.incrementCount();
                    return;
                }
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(now));
                int todayAsDay = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTime(new Date(firstInstallTime));
                int installTimeAsDay = calendar.get(Calendar.DAY_OF_YEAR);
                LogUtils.i("NewHomePresenter", "应用安装日 : " + installTimeAsDay + " | 当次启动日 : " + todayAsDay);
                // Compares only the day of the year in the default time zone. For example, an
                // install and a launch both on day 45 send the event.
                if (todayAsDay == installTimeAsDay) {
                    //说明是安装日内
                    LogUtils.i("NewHomePresenter", "上传统计 : 安装日内, 应用被打开2次");
                    EventTracker.track("main_nexttime_f000");
                }
            }
            // Every path past the once-per-process guard raises the stored count by one.
            prefs.incrementCount();
        }
    }
}
