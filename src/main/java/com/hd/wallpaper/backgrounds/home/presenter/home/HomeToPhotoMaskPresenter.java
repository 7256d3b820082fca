/*
 * Steers a home entry toward the photo or figure editor. Depending on VIP status and pre-unlock
 * state it shows a pre-unlock dialog, a reward video or an interstitial, then opens the system
 * gallery picker and routes the picked image to an editor. entryType selects titles, texts, ad
 * entrance and editor route, while enterFrom selects the tracking type. A main-thread Handler
 * carries both the continuation after a reward video closes and a 3-second timeout while the video
 * is still downloading. pendingUnlock links a watched video to the image picked afterwards.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.admodule.ad.commerce.BaseInterstitialAd;
import com.admodule.ad.commerce.InterstitialAdManager;
import com.admodule.ad.commerce.UnlockVIPFilterAd;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.GuildManager;
import com.torvetec.module.common.dialog.PreUnlockDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.common.statistics.EventTracker;

import flow.frame.ad.requester.AdResult;
import flow.frame.ad.requester.AdRequester;
import flow.frame.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeToPhotoMaskPresenter {

    /**
     * entryType 1, 2 and 4 each have their own dialog, ad entrance and route, and other values
     * take defaults; enterFrom 11 to 15 map to tracking types in toUnlockType.
     */
    private int entryType, enterFrom;
    private IVipService vipService = ServiceRouter.getService(IVipService.class);
    private IPreUnlock preUnlockService = ServiceRouter.getService(IPreUnlock.class);
    private UnlockVIPFilterAd.AdEntrance adEntrance = UnlockVIPFilterAd.AdEntrance.PreUnlock;

    /**
     * Set by startGalleryPick so that onActivityResult accepts only the result of the last pick it
     * launched.
     */
    private int requestCode;

    private long lastClickTime = 0;
    /**
     * Set when a reward video closes or markPendingUnlock is called, and consumed by notifyUnlock
     * when an image comes back, so a watched video unlocks only one pick.
     */
    private boolean pendingUnlock = false;

    /**
     * True from the moment a reward video has to be fetched until it loads or the timeout fires;
     * compareAndSet on both sides lets only one of them continue.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    // what 1: go on after the reward video, what 2: the video did not load in time
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages carry weak references so a finished activity or fragment can be collected;
            // a cleared reference drops the message.
            if (!(msg.obj instanceof WeakReference)) return;
            Object target = ((WeakReference) msg.obj).get();
            if (target == null) return;
            switch (msg.what) {
                case 1:
                    // arg2 is 1 for an Activity target and 2 for a Fragment, and arg1 carries the
                    // request code, as set in showRewardAd.
                    if (msg.arg2 == 1) {
                        // force is true because the user has already acted, so the click and
                        // download guards are skipped.
                        tryShowAd((Activity) target, null, msg.arg1, true);
                    } else {
                        tryShowAd(null, (Fragment) target, msg.arg1, true);
                    }
                    break;
                case 2:
                    // Acts only if the video has not loaded in the meantime; onAdLoaded clears the
                    // flag and removes this message, so just one of the two continues.
                    if (downloading.compareAndSet(true, false)) {
                        UnlockVIPFilterAd.get(adEntrance).release();
                        if (msg.arg2 == 1) {
                            Activity activity = (Activity) target;
                            Toast.makeText(activity, R.string.pre_unlock_video_download_failed, Toast.LENGTH_SHORT).show();
                            continueWithoutAd(activity, null, msg.arg1);
                        } else {
                            Fragment fragment = (Fragment) target;
                            Context context = fragment.getContext();
                            // A detached fragment has no context, so the flow simply stops.
                            if (context != null) {
                                Toast.makeText(context, R.string.pre_unlock_video_download_failed, Toast.LENGTH_SHORT).show();
                                continueWithoutAd(null, fragment, msg.arg1);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * AndroidViewModelFactory.create builds a new VM on every call without going through a
     * ViewModelStore, so each call returns a new presenter and callers must keep the one they get.
     */
    public static HomeToPhotoMaskPresenter obtain(Context context) {
        return ViewModelProvider.AndroidViewModelFactory.getInstance((Application) context.getApplicationContext())
                .create(HomeToPhotoMaskPresenter.VM.class)
                .getPresenter();
    }

    public void setEntry(int enterFrom, int entryType) {
        this.enterFrom = enterFrom;
        this.entryType = entryType;
    }

    /**
     * The saved mode becomes entryType.
     */
    public void restoreState(PhotoMaskState state) {
        this.enterFrom = state.enterFrom;
        this.entryType = state.mode;
    }

    public void warmUpAd() {
        InterstitialAdManager.preload();
    }

    public void unlockForActivity(Activity activity, int requestCode) {
        tryShowAd(activity, null, requestCode, false);
    }

    private void tryShowAd(Activity activity, Fragment fragment, int requestCode, boolean force) {
        boolean byActivity = activity != null;
        if (!byActivity && fragment == null) return;
        // isRapidClick updates the time only when it returns false, so the download check runs
        // only for clicks within 500 ms of the last accepted one, and such a click returns early
        // only while a video is downloading.
        if (!force && isRapidClick() &&
                blockIfDownloading(byActivity ? activity : fragment.getContext())) return;

        // VIP users skip the interstitial and go straight to the picker.
        if (vipService.isVip()) {
            startGalleryPick(activity, fragment, requestCode);
            return;
        }
        BaseInterstitialAd.AdEntrance interstitialEntrance = resolveAdEntrance();
        // If no interstitial is shown, the picker opens at once; if one is, the picker opens only
        // when it closes.
        boolean shown = InterstitialAdManager.getInstance().show(
                byActivity ? activity : fragment.getActivity(), interstitialEntrance,
                new AdRequester.Listener() {
                    @Override
                    public void onAdClosed(AdRequester requester) {
                        startGalleryPick(activity, fragment, requestCode);
                    }
                });
        if (!shown) {
            startGalleryPick(activity, fragment, requestCode);
        }
    }

    /**
     * The context is used only for the guard's toast; the navigation itself takes no context.
     */
    private void openFigureEditor(Context context, boolean force) {
        if (!force && isRapidClick() && blockIfDownloading(context)) return;
        ServiceRouter.navigate("/figureedit", "/figureEditActivity");
        GuildManager.recordGuideShown(3);
    }

    public void unlockForFragment(Fragment fragment, int requestCode) {
        showUnlockDialog(null, fragment, requestCode);
    }

    /**
     * VIP status and then an existing pre-unlock both skip the dialog; only otherwise is the
     * reward video preloaded and the dialog shown.
     */
    private void showUnlockDialog(Activity activity, Fragment fragment, int requestCode) {
        boolean byActivity = activity != null;
        if (!byActivity && fragment == null) return;
        FragmentActivity container =
                byActivity ? (FragmentActivity) activity : fragment.getActivity();
        if (container == null) return;
        // Unlike in tryShowAd, this guard is never forced.
        if (isRapidClick() && blockIfDownloading(container)) return;
        if (vipService.isVip()) {
            continueWithoutAd(activity, fragment, requestCode);
            return;
        }
        if (preUnlockService.isPreUnlocked(getPreUnlockMode())) {
            continueWithoutAd(activity, fragment, requestCode);
            return;
        }
        UnlockVIPFilterAd.preload(adEntrance);
        EventTracker.onPreUnlockDialogShow(toUnlockType());
        new PreUnlockDialog.Builder()
                .setType(getDialogType())
                .setTitle(getTitle(container))
                .setContent(getPreUnlockText(container))
                .setOnClickListener((dialog, v, result) -> {
                    // The positive button starts the reward video; any other button continues
                    // without it.
                    if (v.getId() == R.id.dialog_positive) {
                        showRewardAd(activity, fragment, requestCode);
                        EventTracker.onPreUnlockDialogClick(1, toUnlockType());
                    } else {
                        continueWithoutAd(activity, fragment, requestCode);
                        EventTracker.onPreUnlockDialogClick(2, toUnlockType());
                    }
                    dialog.dismiss();
                })
                .show(container);
    }

    /**
     * Skips every ad and opens the picker directly.
     */
    public void unlockForActivityOrFragmentPick(Fragment fragment, int requestCode) {
        startGalleryPick(null, fragment, requestCode);
    }

    private void startGalleryPick(Activity activity, Fragment fragment, int requestCode) {
        boolean byActivity = activity != null;
        if (!byActivity && fragment == null) return;

        try {
            // Stored before the launch, so even a launch that fails replaces the remembered code.
            this.requestCode = requestCode;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            if (byActivity) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                fragment.startActivityForResult(intent, requestCode);
            }
            // Records the dialog type as the shown guide, which is -1 for entry types other than
            // 1, 2 and 4.
            GuildManager.recordGuideShown(getDialogType());
        } catch (Exception e) {
            e.printStackTrace();
            Context context = byActivity ? activity : fragment.getContext();
            if (context != null) {
                ToastUtil.show(context, R.string.go_to_system_gallery_fail);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // Cases 1, 2 and 4 first spend any pending pre-unlock with their own type and mode
                // and then route; the default case routes to the photo editor without consuming
                // anything.
                switch (entryType) {
                    case 1:
                        notifyUnlock(1, -1);
                        ServiceRouter.build("/photoedit", "/photoEditActivity")
                                .withParcelable("uri_image", uri)
                                .withInt("enter_from", enterFrom)
                                .withInt("auto_enter_to", 1)
                                .withInt("pre_unlock_filter", queryPreUnlock(1))
                                .withInt("pre_unlock_old", queryPreUnlock(2))
                                .navigation();
                        break;
                    case 2:
                        notifyUnlock(2, 4);
                        ServiceRouter.build("/photoedit", "/photoEditActivity")
                                .withParcelable("uri_image", uri)
                                .withInt("enter_from", enterFrom)
                                .withInt("auto_enter_to", 2)
                                .withInt("pre_unlock_filter", queryPreUnlock(1))
                                .withInt("pre_unlock_old", queryPreUnlock(2))
                                .navigation();
                        break;
                    case 4:
                        notifyUnlock(3, 5);
                        // The figure editor gets neither enter_from nor pre-unlock extras.
                        ServiceRouter.build("/figureedit", "/figureEditActivity")
                                .withParcelable("uri_image", uri)
                                .withInt("auto_enter_to", 4)
                                .navigation();
                        break;
                    default:
                        ServiceRouter.build("/photoedit", "/photoEditActivity")
                                .withParcelable("uri_image", uri)
                                .withInt("enter_from", enterFrom)
                                .withInt("pre_unlock_filter", queryPreUnlock(1))
                                .withInt("pre_unlock_old", queryPreUnlock(2))
                                .navigation();
                }

            }
        }
    }

    public void markPendingUnlock() {
        pendingUnlock = true;
    }

    private void showRewardAd(Activity activity, Fragment fragment, int requestCode) {
        boolean byActivity = activity != null;
        if (!byActivity && fragment == null) return;

        Activity target = byActivity ? activity : fragment.getActivity();
        if (target == null) return;
        // showAd returns false when the video cannot be shown yet; then, if no download is already
        // pending, the flag is set, a 3-second timeout is posted and a wait toast is shown. A
        // repeat call during a download posts nothing.
        if (!UnlockVIPFilterAd.showAd(target, adEntrance, new AdRequester.Listener() {
            @Override
            public void onAdLoaded(AdRequester requester, AdResult adData) {
                // Winning the compareAndSet cancels the timeout, releases the loader and calls
                // showAd again with this same listener so the freshly loaded video plays.
                if (downloading.compareAndSet(true, false)) {
                    handler.removeMessages(2);
                    UnlockVIPFilterAd.get(adEntrance).release();
                    UnlockVIPFilterAd.showAd(target, adEntrance, this);
                }
            }

            @Override
            public void onAdClosed(AdRequester requester) {
                // The next picked image will spend a pre-unlock; message 1 continues the flow on
                // the main thread.
                pendingUnlock = true;
                Message msg = Message.obtain(handler, 1);
                msg.arg1 = requestCode;
                msg.arg2 = byActivity ? 1 : 2;
                msg.obj = new WeakReference<>(byActivity ? activity : fragment);
                handler.sendMessage(msg);
                EventTracker.onPreUnlockVideoFinish(toUnlockType());
            }
        }) && downloading.compareAndSet(false, true)) {
            // Cleared so that an earlier pending unlock is not spent if the timeout path continues
            // without the video.
            pendingUnlock = false;
            Message msg = Message.obtain(handler, 2);
            msg.arg1 = requestCode;
            msg.arg2 = byActivity ? 1 : 2;
            msg.obj = new WeakReference<>(byActivity ? activity : fragment);
            // After 3000 ms without the video, message 2 releases the loader, shows a toast and
            // continues without the ad.
            handler.sendMessageDelayed(msg, 3000L);
            Toast.makeText(target, R.string.pre_unlock_video_wait_for_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only an accepted call updates lastClickTime, so taps every 300 ms are judged against the
     * last accepted one: 0 is accepted, 300 is rapid and 600 is accepted.
     */
    private boolean isRapidClick() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * A null context never blocks, even while downloading.
     */
    private boolean blockIfDownloading(Context context) {
        if (downloading.get() && context != null) {
            Toast.makeText(context, R.string.pre_unlock_video_wait_for_download,
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Entry type 4 goes straight to the figure editor without a gallery pick; other types go to
     * tryShowAd with force, which may still show an interstitial before the picker.
     */
    private void continueWithoutAd(Activity activity, Fragment fragment, int requestCode) {
        boolean byActivity = activity != null;
        if (!byActivity && fragment == null) return;

        if (entryType != 4) {
            tryShowAd(activity, fragment, requestCode, true);
        } else {
            Context context = byActivity ? activity : fragment.getContext();
            openFigureEditor(context, true);
        }
    }

    /**
     * Does nothing unless a video was watched; the flag is cleared even when there is no
     * pre-unlock service.
     */
    private void notifyUnlock(int type, int mode) {
        if (pendingUnlock) {
            if (preUnlockService != null) {
                preUnlockService.consumePreUnlock(type, mode);
            }
            pendingUnlock = false;
        }
    }

    private int queryPreUnlock(int type) {
        return preUnlockService.getPreUnlockState(type);
    }

    /**
     * Any entry type other than 1, 2 and 4 uses the home-button entrance.
     */
    private BaseInterstitialAd.AdEntrance resolveAdEntrance() {
        if (entryType == 2) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromOldFace;
        } else if (entryType == 1) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromHomeFilter;
        } else if (entryType == 4) {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromFigureMouldDetail;
        } else {
            return BaseInterstitialAd.AdEntrance.GalleryAdFromHomeBtn;
        }
    }

    /**
     * Returns -1 for any enterFrom outside 11 to 15.
     */
    private int toUnlockType() {
        switch (enterFrom) {
            case 11:
                return 1;
            case 12:
                return 3;
            case 13:
                return 4;
            case 14:
                return 2;
            case 15:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Returns null for entry types other than 1, 2 and 4.
     */
    private String getTitle(Context context) {
        String title = null;
        switch (entryType) {
            case 1:
                title = context.getString(R.string.title_filter);
                break;
            case 2:
                title = context.getString(R.string.title_old);
                break;
            case 4:
                title = context.getString(R.string.title_figure);
                break;
        }
        return title;
    }

    /**
     * The default text stays only for entry types other than 1, 2 and 4.
     */
    private String getPreUnlockText(Context context) {
        String text = context.getString(R.string.pre_unlock_default);
        switch (entryType) {
            case 1:
                text = context.getString(R.string.pre_unlock_filter);
                break;
            case 2:
                text = context.getString(R.string.pre_unlock_old);
                break;
            case 4:
                text = context.getString(R.string.pre_unlock_figure);
                break;
        }
        return text;
    }

    private int getDialogType() {
        int type = -1;
        switch (entryType) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 1;
                break;
            case 4:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * Passed to isPreUnlocked; entry types other than 1, 2 and 4 give -1.
     */
    private int getPreUnlockMode() {
        int mode = -1;
        switch (entryType) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            case 4:
                mode = 3;
                break;
        }
        return mode;
    }

    /**
     * Holds one presenter; the factory creates it reflectively, which needs this public
     * no-argument constructor.
     */
    public static class VM extends ViewModel {

        private HomeToPhotoMaskPresenter presenter;

        public VM() {
            presenter = new HomeToPhotoMaskPresenter();
        }

        public HomeToPhotoMaskPresenter getPresenter() {
            return presenter;
        }

    }

    /**
     * mode is restored into entryType by restoreState.
     */
    public static class PhotoMaskState {

        public int enterFrom;
        public int mode;

        public PhotoMaskState() {}

        public PhotoMaskState(int enterFrom, int mode) {
            this.enterFrom = enterFrom;
            this.mode = mode;
        }
    }

}
