/*
 * Shows the home screen's guide dialogs on a host activity. initGuide returns early for VIP users;
 * otherwise it builds a GuideStateMachine from purchase data, chooses the enabled guide ids and
 * registers for lifecycle events and the shared ready signal. Each resume posts a delayed
 * showGuide, which asks the state machine for the next guide and shows the matching dialog or
 * opens the full unlock page. Confirming a dialog hands the chosen target to the presenter through
 * GuideAdController, with activity results forwarded back to the presenter. release, also run on
 * destroy, dismisses dialogs and drops every reference.
 */
package com.hd.wallpaper.backgrounds.guild;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.admodule.ad.utils.AdLog;
import com.hd.wallpaper.backgrounds.ad.GuideAdController;
import com.hd.wallpaper.backgrounds.guild.util.GuideTypeNames;
import com.hd.wallpaper.backgrounds.guild.dialog.ClickGuideDialog;
import com.hd.wallpaper.backgrounds.guild.dialog.PreUnlockGuideDialog;
import com.hd.wallpaper.backgrounds.guild.dialog.VideoGuideDialog;
import com.hd.wallpaper.backgrounds.home.presenter.home.HomeToPhotoMaskPresenter;
import com.hd.wallpaper.backgrounds.util.GuideTargetNames;
import com.torvetec.module.common.channel.buy.PurchaseUtils;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.statistics.EventTracker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 首页展示引导弹窗<br/>
 */
public class GuildManager implements LifecycleObserver {

    // 是否第一次回调OnResume
    private boolean firstResume = true;
    /**
     * Main-looper handler so the delayed guide runs on the UI thread.
     */
    private Handler handler;
    /**
     * True from onResume until onPause or until the delayed guide runs; isResumed exposes it.
     */
    private AtomicBoolean resumed;
    /**
     * Static and shared by all instances; it keeps its last value, so initGuide can read a ready
     * signal posted before any observer exists.
     */
    private static MutableLiveData<Boolean> readyEvent = new MutableLiveData<>();

    /**
     * One fixed Runnable instance, so removeCallbacks in onPause cancels exactly what onResume
     * posted.
     */
    private Runnable delayedGuide = this::onDelayElapsed;

    // 预解锁引导弹窗
    private PreUnlockGuideDialog guildDialog;
    // 点击引导弹窗
    private ClickGuideDialog clickDialog;
    // 视频引导弹窗
    private VideoGuideDialog videoDialog;

    /**
     * Set while a guide dialog is up; blocks a second show from the ready signal and tells
     * dismissGuides there is something to close.
     */
    private boolean dialogShowing = false;
    private GuideAdController.ActivityResultListener activityResultListener;

    private GuideStateMachine guideState;

    private FragmentActivity activity;
    private HomeToPhotoMaskPresenter presenter;

    /**
     * Registers nothing; initGuide must run before lifecycle events reach this object.
     */
    public GuildManager(FragmentActivity activity) {
        handler = new Handler(Looper.getMainLooper());
        resumed = new AtomicBoolean(false);

        this.activity = activity;
    }

    private void onDelayElapsed() {
        resumed.set(false);
        showGuide();
    }

    /**
     * postValue lets any thread raise the signal; observers receive it on the main thread.
     */
    public static void notifyReady() {
        readyEvent.postValue(true);
    }

    public static void recordGuideShown(int type) {
        GuideStateMachine.recordShown(type);
    }

    /**
     * 初始化<br/>
     */
    public void initGuide() {
        IVipService vipService = ServiceRouter.getService(IVipService.class);
        if (vipService != null && vipService.isVip()) {
            AdLog.e("Guild", "初始化失败: 取消执行, VIP模式不执行任何引导");
            return;
        }

        final FragmentActivity activity = this.activity;
        if (activity == null) {
            AdLog.e("Guild", "初始化失败: Activity已销毁");
            return;
        }

        AdLog.d("Guild", "===== 初始化开始 =====");

        final String purchase = getPurchaseInfo(activity);
        // True when PurchaseUtils reports no purchase; the state machine then leaves the
        // pre-unlock and full guides off.
        final boolean natural = isGuideAllowed(activity);

        AdLog.d("Guild", "买量信息: " + purchase + " | 是否测试模式: false");
        AdLog.d("Guild", "是否自然: " + natural + " | 是否测试模式: false");

        guideState = new GuideStateMachine(activity);
        guideState.configure(purchase, natural);
        // The click guide (id 2) is enabled only once the ready signal is true, here or later in
        // onReadyChanged.
        guideState.setEnabledTypes(1, 3, 4);

        Boolean ready = readyEvent.getValue();
        if (ready != null && ready) {
            guideState.addEnabledTypes(2);
        }

        presenter = HomeToPhotoMaskPresenter.obtain(activity);
        activityResultListener = this::onActivityResult;

        activity.getLifecycle().addObserver(this);
        // Tied to the activity lifecycle, so callbacks stop when it is destroyed; LiveData also
        // delivers the current value once the activity becomes active.
        readyEvent.observe(activity, this::onReadyChanged);

        AdLog.d("Guild", "===== 初始化结束 =====");
    }

    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps id 2 in step with the signal, then shows a guide at once only when ready, no dialog is
     * up and the click guide is currently active.
     */
    private void onReadyChanged(Boolean ready) {
        if (guideState == null) {
            return;
        }

        if (ready) {
            guideState.addEnabledTypes(2);
        } else {
            guideState.disableType(2);
        }

        if (!ready || dialogShowing || !guideState.isTypeActive(2)) {
            return;
        }

        showGuide();
    }

    /**
     * Clears activity last; later showGuide calls see null and return early.
     */
    public void release() {
        dismissGuides();

        guideState = null;
        presenter = null;
        activityResultListener = null;

        activity.getLifecycle().removeObserver(this);
        readyEvent.removeObservers(activity);
        activity = null;
    }

    public boolean isResumed() {
        return resumed.get();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (presenter != null) {
            presenter.warmUpAd();
        }
    }

    /**
     * The first resume shows a pending pre-unlock guide with no delay; any other case waits 700
     * ms.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        long delay;
        if (firstResume) {
            firstResume = false;
            // 立即显示引导，降低延时
            if (guideState.isTypeActive(1)) {
                delay = 0;
            } else {
                delay = 700;
            }
        } else {
            // 保证弹窗能在Activity的resumed中弹出
            delay = 700;
        }

        resumed.set(true);
        handler.postDelayed(delayedGuide, delay);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        resumed.set(false);
        // Cancels a pending guide, so nothing shows once the activity leaves the foreground.
        handler.removeCallbacks(delayedGuide);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        release();
    }

    /**
     * 根据计数显示引导<br/>
     */
    private void showGuide() {
        if (activity == null || guideState == null) {
            return;
        }

        Lifecycle lifecycle = activity.getLifecycle();
        Lifecycle.State current = lifecycle.getCurrentState();
        // The posted delay can fire after the state has changed, so the guide is shown only while
        // the activity is still resumed.
        if (!current.isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }

        // nextGuide consumes the guide, clearing and recording it, even if the dialog is later
        // dismissed unconfirmed.
        GuideStateMachine.GuideAction action = guideState.nextGuide();
        if (action == null) {
            return;
        }

        final int type = action.type;
        final int target = action.target;

        AdLog.d("Guild", "展示引导: " + GuideTypeNames.getName(type)
                + " | 目标类型: " + GuideTargetNames.getName(target));

        switch (type) {
            case 1:
                showPreGuide(activity, target);
                break;
            case 2:
                // Stops listening to the ready signal once the click guide is shown, so later
                // signals cannot trigger another show.
                readyEvent.removeObservers(activity);
                showClickGuide(activity, target);
                break;
            case 3:
                openFullUnlock(activity, target);
                break;
            case 4:
                showVideoGuide(activity, target);
                break;
        }
    }

    /**
     * 展示广告介绍弹窗
     */
    private void showPreGuide(FragmentActivity activity, int guildType) {
        // Any open guide dialog is closed before the new one sets dialogShowing.
        dismissGuides();

        dialogShowing = true;

        Bundle args = new Bundle();
        args.putInt("GuildType", guildType);

        guildDialog = new PreUnlockGuideDialog();
        guildDialog.setArguments(args);
        guildDialog.setOnDismissListener(this::onPreGuideDismissed);
        guildDialog.show(activity);
    }

    private void onPreGuideDismissed(DialogInterface di) {
        dialogShowing = false;
        // Only a confirmed dialog continues into the unlock flow; a plain dismissal just clears
        // dialogShowing.
        if (guildDialog.confirmed) {
            onAdShown(guildDialog.guildType);
        }
    }

    /**
     * 展示点击引导
     */
    private void showClickGuide(FragmentActivity activity, int guildType) {
        dismissGuides();

        dialogShowing = true;

        Bundle args = new Bundle();
        args.putInt("GuildType", guildType);
        args.putParcelable("MarginRect", new Rect(10, 0, 10, 10));
        args.putParcelable("AnimalPoint", new Point(32, 32));

        clickDialog = new ClickGuideDialog();
        clickDialog.setArguments(args);
        clickDialog.setOnDismissListener(this::onClickGuideDismissed);
        clickDialog.show(activity);
    }

    private void onClickGuideDismissed(DialogInterface di) {
        dialogShowing = false;
        if (clickDialog.confirmed) {
            onConfirmClicked(clickDialog.guildType);
        }
    }

    /**
     * 打开全局解锁页
     */
    private void openFullUnlock(FragmentActivity activity, int target) {
        dismissGuides();

        // Maps the target to the full unlock page's entry: 1 gives 2, 2 gives 1, 3 gives 3, and
        // any other value leaves -1. dialogShowing is not set here because no dialog opens.
        int entry = -1;
        switch (target) {
            case 1:
                entry = 2;
                break;
            case 2:
                entry = 1;
                break;
            case 3:
                entry = 3;
                break;
        }

        FullUnlockGuildActivity.start(activity, entry, true);
    }

    /**
     * 展示视频解锁的引导
     */
    private void showVideoGuide(FragmentActivity activity, int guildType) {
        dismissGuides();

        dialogShowing = true;

        Bundle args = new Bundle();
        args.putInt("GuildType", guildType);

        videoDialog = new VideoGuideDialog();
        videoDialog.setArguments(args);
        videoDialog.setOnDismissListener(this::onVideoGuideDismissed);
        videoDialog.show(activity);
    }

    private void onVideoGuideDismissed(DialogInterface di) {
        dialogShowing = false;
        if (videoDialog.confirmed) {
            onVideoConfirmed(videoDialog.guildType);
        }
    }

    private void onAdShown(int guildType) {
        AdLog.d("Guild", GuideTypeNames.getName(2)
                + ": 广告显示 " + GuideTargetNames.getName(guildType));

        GuideAdController controller = GuideAdController.get(activity);
        // Activity results from the ad flow come back through onActivityResult to the presenter.
        controller.setResultListener(activityResultListener);

        setGuideStyle(guildType);

        // Only the pre-unlock path marks a pending unlock before unlocking.
        presenter.markPendingUnlock();
        presenter.unlockForActivityOrFragmentPick(controller, guildType);
    }

    private void onConfirmClicked(int guildType) {
        AdLog.d("Guild", GuideTypeNames.getName(2)
                + ": 点击确定 " + GuideTargetNames.getName(guildType));

        GuideAdController controller = GuideAdController.get(activity);
        controller.setResultListener(activityResultListener);

        setGuideStyle(guildType);

        presenter.unlockForFragment(controller, guildType);
        // Logs the placement for the target; a target outside 1 to 3 passes null.
        EventTracker.track(getPlacementName(guildType));
    }

    private void onVideoConfirmed(int guildType) {
        AdLog.d("Guild", GuideTypeNames.getName(4)
                + ": 点击确定 " + GuideTargetNames.getName(guildType));

        GuideAdController controller = GuideAdController.get(activity);
        controller.setResultListener(activityResultListener);

        setGuideStyle(guildType);

        presenter.unlockForFragment(controller, guildType);
    }

    private boolean isGuideAllowed(Context context) {
        return !PurchaseUtils.isPurchased(context);
    }

    private String getPurchaseInfo(Context context) {
        return PurchaseUtils.getPurchaseInfo(context);
    }

    private void dismissGuides() {
        // Acts only while dialogShowing is set, closing whichever dialog is still on screen.
        if (dialogShowing) {
            if (guildDialog != null && guildDialog.isShowing()) {
                guildDialog.dismiss();
            }
            if (clickDialog != null && clickDialog.isShowing()) {
                clickDialog.dismiss();
            }
            if (videoDialog != null && videoDialog.isShowing()) {
                videoDialog.dismiss();
            }
            dialogShowing = false;
        }
    }

    /**
     * Sets the presenter entry per target: 1 gives (11, 2), 2 gives (14, 1), 3 gives (15, 4);
     * other targets leave it unchanged.
     */
    private void setGuideStyle(int guideType) {
        switch (guideType) {
            case 1:
                presenter.setEntry(11, 2);
                break;
            case 2:
                presenter.setEntry(14, 1);
                break;
            case 3:
                presenter.setEntry(15, 4);
                break;
        }
    }

    /**
     * Target ids 1, 2 and 3 follow the same order as parseType's old, cart and cut.
     */
    private String getPlacementName(int guildType) {
        switch (guildType) {
            case 1:
                return "main_old_a000";
            case 2:
                return "main_cart_a000";
            case 3:
                return "main_cut_a000";
            default:
                return null;
        }
    }
}
