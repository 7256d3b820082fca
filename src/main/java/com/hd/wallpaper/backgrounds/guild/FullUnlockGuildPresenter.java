/*
 * Runs the watch-an-ad-to-unlock flow behind the guide screen. Once initView registers it on the
 * activity's lifecycle, each resume schedules an ad preload on a main-thread handler. A tap
 * reaches onGuideAction, which drops repeated, already unlocked and mid-playback taps, stores the
 * target in pendingItem and shows the ad. When the ad closes, grantUnlock updates the pre-unlock
 * service and reports that same id back through view.onItemUnlocked.
 */
package com.hd.wallpaper.backgrounds.guild;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.admodule.ad.commerce.UnlockVIPFilterAd;
import com.admodule.ad.utils.AdLog;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.util.GuideTypeNames;
import com.hd.wallpaper.backgrounds.util.GuideTargetNames;
import com.torvetec.module.framework.base.mvp.BaseMvpPresenter;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.statistics.EventTracker;

import flow.frame.ad.requester.AdRequester;
import flow.frame.ad.requester.AdResult;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows an ad for a tapped item and unlocks that item when the ad closes. The ad is preloaded on
 * resume and released when its screen is destroyed.
 */
public class FullUnlockGuildPresenter extends BaseMvpPresenter<GuildView> implements LifecycleObserver, GuildActionListener {
  private Handler handler;
  private Runnable preloadTask;
  private long lastClickTime;
  private AtomicInteger pendingItem = new AtomicInteger(-1);
  private AtomicBoolean adPlaying = new AtomicBoolean(false);
  private IPreUnlock preUnlock;
  private UnlockVIPFilterAd.AdEntrance adEntrance;

  {
    handler = new Handler(Looper.getMainLooper());
    preloadTask = this::preloadAd;
    lastClickTime = 0;
    adEntrance = UnlockVIPFilterAd.AdEntrance.FullUnlock;
  }

  public FullUnlockGuildPresenter(GuildView view) {
    super(view);
    preUnlock = ServiceRouter.getService(IPreUnlock.class);
  }

  private void preloadAd() {
    UnlockVIPFilterAd.preload(adEntrance);
  }

  @Override
  public void initView() {
    // With an activity present, preloading waits for the ON_RESUME callback below; without one, a
    // single preload is posted at once.
    if (null != view && null != view.getActivity()) {
      view.getActivity().getLifecycle().addObserver(this);
    } else {
      handler.post(preloadTask);
    }
  }

  @Override
  public void release() {
    // Drops any preload still waiting, so none runs after release.
    handler.removeCallbacks(preloadTask);
    UnlockVIPFilterAd.get(adEntrance).release();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate() {
    EventTracker.track("videoadgift_f000");
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume() {
    // Removing first keeps a single pending preload, so quick successive resumes lead to one
    // preload 700 ms after the last resume.
    handler.removeCallbacks(preloadTask);
    handler.postDelayed(preloadTask, 700);
  }

  @Override
  public void onGuideAction(int guideTarget) {
    if (isDebounced()) {
      return;
    }

    if (isUnlocked(guideTarget)) {
      AdLog.log("FullUnlock", "功能已解锁: " + GuideTargetNames.getName(guideTarget));
      return;
    }

    AdLog.log("FullUnlock", "准备解锁: " + GuideTargetNames.getName(guideTarget));
    if (adPlaying.get()) {
      AdLog.log("FullUnlock", "正在播放广告, 取消当次点击");
      return;
    }
    // Set after the playing check, so a tap during playback leaves the item that grantUnlock
    // unlocks when the ad closes.
    pendingItem.set(guideTarget);

    EventTracker.logEventWithValue("videoadgift_unlock_a000", GuideTypeNames.statisticName(guideTarget));
    // A false result means no ad is ready yet: the user sees a wait toast, and the same listener
    // stays attached, so onAdLoaded shows the ad once it finishes loading.
    if (!UnlockVIPFilterAd.showAd(view.getActivity(), adEntrance, new AdRequester.Listener() {
      @Override
      public void onAdLoaded(AdRequester requester, AdResult result) {
        UnlockVIPFilterAd.get(adEntrance).release();
        UnlockVIPFilterAd.showAd(view.getActivity(), adEntrance, this);
      }

      @Override
      public void onAdClosed(AdRequester requester) {
        // Cleared before granting, so the next tap can start a new ad.
        adPlaying.set(false);
        UnlockVIPFilterAd.get(adEntrance).release();
        grantUnlock();
      }
    })) {
      AdLog.log("FullUnlock", "广告正在加载中, 等待");
      Toast.makeText(view.getActivity(), R.string.pre_unlock_video_wait_for_download, Toast.LENGTH_SHORT).show();
    } else {
      adPlaying.set(true);
      AdLog.log("FullUnlock", "开始播放广告");
    }
  }

  private void grantUnlock() {
    int itemId = pendingItem.get();
    resetUnlock(itemId);
    AdLog.log("FullUnlock", "解锁: " + GuideTargetNames.getName(itemId));
    view.onItemUnlocked(itemId);
    EventTracker.logEventWithValue("videoadgift_unlock_suc", GuideTypeNames.statisticName(itemId));
  }

  private boolean isUnlocked(int itemId) {
    final int guideType = GuideTypeNames.toPreUnlockType(itemId);
    // Targets with no pre-unlock type (-1) count as unlocked, so tapping them shows no ad.
    return guideType != -1 ? preUnlock.isUnlocked(guideType) : true;
  }

  private void resetUnlock(int itemId) {
    final int guideType = GuideTypeNames.toPreUnlockType(itemId);
    if (guideType != -1) {
      preUnlock.setUnlockState(guideType, -2);
    }
  }

  /**
   * lastClickTime moves only on accepted taps. Example with taps at 1000, 1300 and 1600 ms: the
   * first is accepted, the second is 300 ms later and is dropped, and the third is 600 ms after
   * the last accepted tap and goes through.
   */
  private boolean isDebounced() {
    final long current = System.currentTimeMillis();
    if (current - lastClickTime > 500) {
      lastClickTime = current;
      return false;
    }
    AdLog.log("FullUnlock", "触发点击防抖, 跳过当次点击事件");
    return true;
  }
}
