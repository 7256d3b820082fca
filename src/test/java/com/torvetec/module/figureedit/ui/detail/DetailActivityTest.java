/*
 * Drives DetailActivity under Robolectric on the main looper's fake clock. Each test opens the
 * activity with a MouldBean in the "parcelable" extra, taps views, advances the looper, and then
 * checks toasts, visibility, preferences, result codes and EventTracker log lines.
 * MouldDownloadDialogTest imports the static helpers open, tap, idle, frames and await, so both
 * classes share their timing rules. tap sleeps in real time to get past ClickThrottle, while idle
 * and frames only move the looper clock. AdManager is reset before each test, so ad state from one
 * test cannot change what a tap does in the next.
 */
package com.torvetec.module.figureedit.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.admodule.ad.commerce.AdManager;
import com.torvetec.module.common.PreferenceHelper;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;

import billing.BillingVipService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The content server is not started: each opened download dialog fails, toasts and closes. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The activity reads and writes the click-hint flags through this application-wide helper.
     * Tests seed flags here and read back what the activity wrote.
     */
    private final PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void resetAds() {
        // Runs before every test, so the first tap on tv_config meets the "no reward ad loaded
        // yet" case again.
        AdManager.reset();
    }

    @Test
    public void invalidMouldToastsAndFinishesWith12() {
        // An empty MouldBean has no id or URLs. The activity treats it as unknown: it toasts
        // unknown_mould and finishes with result code 12.
        DetailActivity activity = open(new MouldBean());
        assertEquals(activity.getString(R.string.unknown_mould), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(12, shadowOf(activity).getResultCode());
    }

    @Test
    public void lockedMouldUnlocksThroughRewardAdIntoDownloadDialog() throws Exception {
        // A VIP mould with ratio 1.355, so the reward-ad path and the preview sizing can both be
        // checked.
        DetailActivity activity = open(mould(true, 1.355f));
        View preview = activity.findViewById(R.id.iv_preview);
        float density = activity.getResources().getDisplayMetrics().density;
        // The preview is the screen width less 72 dp on each side. For example, at density 1 and
        // 320 px wide: 320 - 144 = 176 px. The height is then 176 * 1.355 = 238.48, which is cut
        // to 238.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels - 72 * density * 2);
        assertEquals(width, preview.getLayoutParams().width);
        assertEquals((int) (width * 1.355f), preview.getLayoutParams().height);
        TextView tips = activity.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(activity.getString(R.string.video_to_unlock), tips.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_vip_mark).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_click).getVisibility());

        // no reward ad loaded yet: a toast; once it loads it is shown and its close unlocks
        tap(activity.findViewById(R.id.tv_config));
        // The tap also records the VIP click hint as seen, under the VIP key only, and hides
        // iv_click at once.
        assertEquals(activity.getString(R.string.reward_ad_loading), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("anim_click_figure_vip", false));
        assertFalse(prefs.getBoolean("anim_click_figure", false));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_click).getVisibility());
        // Moves the clock past AD_LOAD_DELAY_MS with 300 ms to spare, so the ad's load, show and
        // close have all run before the unlock is checked.
        idle(AdManager.AD_LOAD_DELAY_MS + 300);
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("cut_vippopup_suc")));
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_vip_mark).getVisibility());
        // No server answers, so the dialog's failure also proves the unlock opened it.
        awaitDialogFailed(activity);
    }

    @Test
    public void vipUnlocksAtOnceAndClickHintIsPerKind() throws Exception {
        // With the VIP hint already marked seen, iv_click stays hidden on a VIP mould.
        prefs.putBoolean("anim_click_figure_vip", true);
        DetailActivity activity = open(mould(true, 1f));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_click).getVisibility());
        ((BillingVipService) ServiceRouter.getService(IVipService.class)).setVip(true);
        tap(activity.findViewById(R.id.tv_config));
        // No ad is involved, so a short idle is enough before the dialog runs.
        idle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_vip_mark).getVisibility());
        awaitDialogFailed(activity);

        // The hint flag is kept per kind: the VIP key set above does not hide iv_click on a free
        // mould. A free mould shows no VIP mark either.
        DetailActivity free = open(mould(false, 1f));
        assertEquals(View.VISIBLE, free.findViewById(R.id.iv_click).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.iv_vip_mark).getVisibility());
    }

    @Test
    public void pulseStopsWhileHiddenAndStartsAgain() {
        prefs.putBoolean("anim_click_figure", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("parcelable", mould(false, 1f));
        ShadowChoreographer.setPaused(true); // animation frames wait for the clock
        // Built with a controller instead of open(), so the test can drive pause, stop and restart
        // itself.
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        View config = screen.get().findViewById(R.id.tv_config);
        frames(400);
        // After 400 ms of frames, the pulse has grown the scale past 1.02.
        float scale = config.getScaleX();
        assertTrue(scale > 1.02f);
        // Once the screen is stopped, 250 ms more of frames must leave the scale exactly
        // unchanged, hence the zero delta.
        screen.pause().stop();
        frames(250);
        assertEquals(scale, config.getScaleX(), 0f);
        // After restart, the pulse runs again and passes 1.06 within 500 ms of frames.
        screen.restart();
        frames(500);
        assertTrue(config.getScaleX() > 1.06f);
    }

    /** The download dialog opened, could not reach the content server, toasted and closed. */
    private static void awaitDialogFailed(DetailActivity activity) throws Exception {
        // Waits for the toast and the closed dialog together, because the toast text alone could
        // have been left over from before the dialog opened.
        String failed = activity.getString(R.string.download_failed_please_retry);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && !showing(activity));
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("cut_sourcedownload_f000")));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(showing(activity));
    }

    /**
     * A missing fragment counts as not showing, so this is false both before the dialog is added
     * and after it is removed.
     */
    private static boolean showing(DetailActivity activity) {
        MouldDownloadDialog dialog = (MouldDownloadDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("MouldDownloadDialog");
        return dialog != null && dialog.isShowing();
    }

    /** Lets the main looper run (100 ms a step) until <code>done</code>, at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of wall time without failing. Callers assert their condition again
        // afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep lets background threads, such as a download, move on. The idle then
            // runs whatever they posted to the main looper.
            Thread.sleep(10);
            idle(100);
        }
    }

    /** Taps after ClickThrottle's 500 ms (real time) since any earlier tap. */
    static void tap(View view) throws InterruptedException {
        // 510 ms leaves a 10 ms margin over the throttle's interval. idle() cannot stand in for
        // this sleep.
        Thread.sleep(510);
        view.performClick();
    }

    static DetailActivity open(MouldBean mould) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("parcelable", mould);
        // setup() takes the activity through create, start, resume and visible. idle(0) then runs
        // tasks posted during those steps.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static MouldBean mould(boolean vip, float ratio) {
        MouldBean mould = new MouldBean();
        mould.id = "m1";
        mould.vip = vip;
        mould.ratio = ratio;
        // Both URLs share the content_server_url prefix, which is the address
        // MouldDownloadDialogTest serves files from.
        String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.content_server_url);
        mould.previewUrl = serverUrl + "p.png";
        mould.resourceUrl = serverUrl + "r1.zip";
        return mould;
    }

    /** With frames waiting for the clock, each idle lets one through: a frame every 16 ms. */
    static void frames(long millis) {
        // Rounds up to whole 16 ms steps. For example, 400 ms runs 25 steps, and 250 ms runs 16
        // steps, which is 256 ms.
        for (long passed = 0; passed < millis; passed += 16) {
            idle(16);
        }
    }

    static void idle(long millis) {
        // Advances only the Robolectric main-looper clock and runs what falls due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
