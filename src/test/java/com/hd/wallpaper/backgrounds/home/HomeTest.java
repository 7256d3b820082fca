/*
 * Robolectric tests that drive the home screen's four entries and its settings button by real
 * clicks. Each test then checks which screen the app starts next, the extras it carries, and which
 * tracking events were logged. Events are read back from log lines under the tag "EventTracker".
 * Time moves only when the paused main looper is idled, so delays such as the 700 ms resume report
 * are tested to the millisecond. Launch counting depends on three things: the install time set
 * through the package manager shadow, the "StartCount" preferences, and a static flag that
 * newProcess clears by reflection.
 */
package com.hd.wallpaper.backgrounds.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admodule.ad.commerce.AdManager;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.home.presenter.home.NewHomePresenter;
import com.hd.wallpaper.backgrounds.home.view.ContainerActivity;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;
import com.hd.wallpaper.backgrounds.photoedit.PhotoEditActivity;
import com.torvetec.module.common.base.titlebar.TitleBar;
import com.torvetec.module.common.dialog.PreUnlockDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.vip.IVipService;
import com.torvetec.module.figureedit.ui.edit.EditActivity;
import com.torvetec.module.figureedit.ui.main.FigureActivity;

import billing.BillingVipService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000), kept as a long so it can be added
     * to currentTimeMillis offsets.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The application all test activities run under; its shadow queues the activities they start,
     * which getNextStartedActivity reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The pre-unlock service from ServiceRouter, used to read and set per-type unlock states
     * around the gallery picks.
     */
    private final IPreUnlock unlock = ServiceRouter.getService(IPreUnlock.class);
    /**
     * The Uri handed back as the gallery result; later asserts expect it unchanged in the next
     * screen's "uri_image" extra.
     */
    private final Uri image = Uri.parse("content://media/external/images/1");

    @Before
    public void resetAds() {
        // Runs before each test so ad state set by one test, such as turning loading off, starts
        // from reset in the next.
        AdManager.reset();
    }

    @Test
    public void startShowsEntriesCountsLaunchesAndReportsResumeAfter700ms() throws Exception {
        // An offset of 0 makes this run fall on the install day.
        installed(0);
        // Clears the per-process flag so this launch is counted.
        newProcess();
        ActivityController<NewHomeActivity> first = launch();
        NewHomeActivity home = first.get();
        ViewGroup entries = home.findViewById(R.id.home_entries);
        String[] labels = {"Old Face", "Cut-out", "Cartoon Filter", "Wallpapers"};
        // Reused for each entry's on-screen position; getLocationOnScreen fills index 0 with x and
        // index 1 with y.
        int[] at = new int[2];
        for (int i = 0; i < 4; i++) {
            TextView entry = (TextView) entries.getChildAt(i);
            assertEquals(labels[i], entry.getText().toString());
            // the label lies whole in its entry and on the default device's screen: seen and tapped
            entry.getLocationOnScreen(at);
            // Where the first text line ends on screen: the entry's top plus its top padding plus
            // one line height. For example, top 200, padding 16 and line height 40 give 256, which
            // must fit inside the entry's height and the window's height.
            int labelBottom = at[1] + entry.getTotalPaddingTop() + entry.getLineHeight();
            assertTrue(labelBottom <= at[1] + entry.getHeight()
                    && labelBottom <= home.getWindow().getDecorView().getHeight());
        }
        assertTrue(home.findViewById(R.id.home_settings).isShown());
        // After 1000 ms the first resume has been reported once.
        idle(1000);
        assertEquals(1, count("main_f000"));
        // A resume reports again only after a full 700 ms: at 699 ms the count is still 1, and at
        // 700 ms it becomes 2.
        first.pause().resume();
        idle(699);
        assertEquals(1, count("main_f000"));
        idle(1);
        assertEquals(2, count("main_f000"));
        // A pause 300 ms after the resume cancels the pending report, so another 1000 ms adds
        // nothing.
        first.pause().resume();
        idle(300);
        first.pause();
        idle(1000);
        assertEquals(2, count("main_f000"));
        first.stop().destroy();
        // The first launch of a process on the install day logs no "main_nexttime_f000".
        assertEquals(0, count("main_nexttime_f000"));

        // second launch on the install day; a third in the same process is not counted
        newProcess();
        // Two launches in one process: the second does not raise the count, because the flag is
        // set after the first.
        launch();
        launch();
        assertEquals(2, app.getSharedPreferences("StartCount", Context.MODE_PRIVATE).getInt("count", 0));
        assertEquals(1, count("main_nexttime_f000"));
        // a second launch on another day than the install day
        installed(-2 * DAY);
        app.getSharedPreferences("StartCount", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
        newProcess();
        launch();
        assertEquals(2, app.getSharedPreferences("StartCount", Context.MODE_PRIVATE).getInt("count", 0));
        // Still one "main_nexttime_f000" in total, so this launch logged none.
        assertEquals(1, count("main_nexttime_f000"));
    }

    @Test
    public void oldAndCartoonEntriesGoThroughPreUnlockDialogAdsAndGalleryToPhotoEdit() throws Exception {
        NewHomeActivity home = launch().get();
        // old: watch the video (it loads while waiting), interstitial, pick
        click(home, 0);
        PreUnlockDialog dialog = dialog(home);
        assertEquals(home.getString(R.string.title_old),
                ((TextView) dialog.getView().findViewById(R.id.dialog_title)).getText());
        dialog.getView().findViewById(R.id.dialog_positive).performClick();
        // Accepting before the video has loaded shows the wait toast, and the flow goes on once
        // the load finishes within the 3000 ms idle.
        assertEquals(home.getString(R.string.pre_unlock_video_wait_for_download), ShadowToast.getTextOfLatestToast());
        idle(3000);
        // The intent carries enter_from 11, auto_enter_to 2 and pre_unlock_old 4.
        // pre_unlock_filter is read with default -9, so getting 0 proves the extra is present and
        // set to 0.
        Intent edit = pick(home);
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(image, edit.getParcelableExtra("uri_image"));
        assertEquals(11, edit.getIntExtra("enter_from", 0));
        assertEquals(2, edit.getIntExtra("auto_enter_to", 0));
        assertEquals(4, edit.getIntExtra("pre_unlock_old", 0));
        assertEquals(0, edit.getIntExtra("pre_unlock_filter", -9));
        // Each event carries the type number as a suffix, and each must be logged exactly once.
        for (String event : new String[]{"main_old_a000", "preunlock_popup_f000 1", "preunlock_popup_a000 1",
                "preunlock_video_suc 1"}) {
            assertEquals(event, 1, count(event));
        }
        assertFalse(ShadowToast.showedToast(home.getString(R.string.pre_unlock_video_download_failed)));
        // Building PhotoEditActivity from the intent checks that the editor can be set up with
        // these extras.
        Robolectric.buildActivity(PhotoEditActivity.class, edit).setup();

        // pre-unlocked: no dialog; the unlock was consumed once, the next pick consumes nothing
        click(home, 0);
        assertNull(dialog(home));
        // Type 2's state is set to 0 before the pick, so the intent carries pre_unlock_old 0
        // rather than leaving the extra out.
        unlock.setUnlockState(2, 0);
        assertEquals(0, pick(home).getIntExtra("pre_unlock_old", -9));

        // cartoon declined: interstitial or none, then the pick; nothing unlocked
        click(home, 2);
        dialog(home).getView().findViewById(R.id.dialog_negative).performClick();
        idle(2000);
        edit = pick(home);
        assertEquals(14, edit.getIntExtra("enter_from", 0));
        assertEquals(1, edit.getIntExtra("auto_enter_to", 0));
        assertEquals(0, edit.getIntExtra("pre_unlock_filter", -9));
        // Declining logs the close event with the type suffix 2.
        assertEquals(1, count("preunlock_popup_close 2"));

        // the video does not load in 3 s: a rapid second click only toasts; then it goes on
        AdManager.reset();
        // With loading off, the video cannot finish, so the 3 s wait runs out.
        AdManager.setLoadable(false);
        Thread.sleep(600); // the click throttle (500 ms) reads the wall clock
        click(home, 2);
        dialog(home).getView().findViewById(R.id.dialog_positive).performClick();
        // Toast count taken while the dialog's wait is pending. A second click must add exactly
        // one toast, show no dialog and start no gallery.
        int toasts = ShadowToast.shownToastCount();
        click(home, 2);
        assertNull(dialog(home));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        idle(3000);
        // After the 3000 ms wait, the failure toast is shown and the gallery pick still opens,
        // with pre_unlock_filter 0.
        assertEquals(home.getString(R.string.pre_unlock_video_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pick(home).getIntExtra("pre_unlock_filter", -9));

        // VIP: no dialog, no ad; a gallery that does not start toasts
        ((BillingVipService) ServiceRouter.getService(IVipService.class)).setVip(true);
        click(home, 2);
        assertNull(dialog(home));
        assertEquals(1, pick(home).getIntExtra("auto_enter_to", 0));
        // With checkActivities(true), Robolectric throws for intents that no activity resolves, so
        // the gallery start fails and the home shows go_to_system_gallery_fail.
        shadowOf(app).checkActivities(true);
        click(home, 0);
        assertEquals(home.getString(R.string.go_to_system_gallery_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutOutEntryGoesToFigureEditorOrDeclinedToFigureList() {
        NewHomeActivity home = launch().get();
        // Entry 1 is the cut-out entry.
        click(home, 1);
        dialog(home).getView().findViewById(R.id.dialog_negative).performClick();
        // Declining opens the figure list directly, without a gallery pick and without
        // auto_enter_to.
        idle(10);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(FigureActivity.class.getName(), list.getComponent().getClassName());
        assertFalse(list.hasExtra("auto_enter_to"));

        click(home, 1);
        dialog(home).getView().findViewById(R.id.dialog_positive).performClick();
        idle(3000);
        // Accepting goes through the gallery to FigureActivity with auto_enter_to 4 and leaves
        // type 3 in state 5.
        Intent figure = pick(home);
        assertEquals(FigureActivity.class.getName(), figure.getComponent().getClassName());
        assertEquals(4, figure.getIntExtra("auto_enter_to", 0));
        assertEquals(5, unlock.getPreUnlockState(3));
        // Both clicks on the cut-out entry are logged, whichever way the dialog was answered.
        assertEquals(2, count("main_cut_a000"));
        // Set up with the pick's intent, FigureActivity forwards the image to EditActivity and
        // finishes itself.
        FigureActivity figureActivity = Robolectric.buildActivity(FigureActivity.class, figure).setup().get();
        Intent editor = shadowOf(figureActivity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(image, editor.getParcelableExtra("uri_image"));
        assertTrue(figureActivity.isFinishing());
    }

    @Test
    public void wallpaperEntryAndSettingsOpenTheirFragmentsInTheContainer() {
        NewHomeActivity home = launch().get();
        // Entry 3 opens ContainerActivity with RecommendFragment and the title "Wallpapers";
        // settings opens it with MoreFragment and an empty title.
        click(home, 3);
        ContainerActivity wallpaper = container(shadowOf(app).getNextStartedActivity());
        assertTrue(fragment(wallpaper) instanceof RecommendFragment);
        assertEquals("Wallpapers", titleOf(wallpaper));
        home.findViewById(R.id.home_settings).performClick();
        ContainerActivity settings = container(shadowOf(app).getNextStartedActivity());
        assertTrue(fragment(settings) instanceof MoreFragment);
        assertEquals("", titleOf(settings));
        assertEquals(1, count("main_wp_a000"));
        assertEquals(1, count("main_set_a000"));

        // A missing class name, an unknown one, and a class that is not a Fragment must each make
        // ContainerActivity finish during create.
        for (String name : new String[]{null, "no.such.Fragment", String.class.getName()}) {
            Intent intent = new Intent(app, ContainerActivity.class).putExtra("fragment_class", name);
            assertTrue(name, Robolectric.buildActivity(ContainerActivity.class, intent).create().get().isFinishing());
        }
    }

    private void installed(long offset) {
        // Writes the first install time straight into the shadow's package info; a negative offset
        // moves the install into the past.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() + offset;
    }

    private static ActivityController<NewHomeActivity> launch() {
        // setup() runs create, start and resume; idle(0) then runs work posted for the current
        // time without moving the clock.
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        idle(0);
        return controller;
    }

    /** The next start is a new process: the launch is counted again. */
    private static void newProcess() throws Exception {
        // The nested class is loaded by its binary name with "$"; the field is static, so get and
        // set take null.
        Field recorded = Class.forName(NewHomePresenter.class.getName() + "$LaunchStatistics")
                .getDeclaredField("launchRecorded");
        recorded.setAccessible(true);
        ((AtomicBoolean) recorded.get(null)).set(false);
    }

    private static void click(NewHomeActivity home, int entry) {
        ((ViewGroup) home.findViewById(R.id.home_entries)).getChildAt(entry).performClick();
    }

    private static PreUnlockDialog dialog(NewHomeActivity home) {
        // Runs posted work first so a pending fragment transaction shows the dialog. Returns null
        // when no dialog was added.
        idle(0);
        return (PreUnlockDialog) home.getSupportFragmentManager().findFragmentByTag("PreUnlockDialog");
    }

    /** Answers the gallery pick that the home started; gives the screen that opens next. */
    private Intent pick(NewHomeActivity home) {
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The screen started for a result must be a gallery pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds RESULT_OK with the image Uri as data back into the home's result handling.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Clears any other queued starts so a later getNextStartedActivity cannot return a
        // leftover intent.
        shadowOf(app).clearNextStartedActivities();
        return next;
    }

    private static ContainerActivity container(Intent intent) {
        assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() creates the fragment named in the intent, so fragment() and titleOf can read it.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static Fragment fragment(ContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(4081);
    }

    private static String titleOf(ContainerActivity activity) {
        // Expects the content root's first child to be a layout whose first child is the TitleBar.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TitleBar) root.getChildAt(0)).getTitleView().getText().toString();
    }

    private static long count(String event) {
        // Matches whole messages only, so "preunlock_popup_f000 1" and a message without the
        // suffix count apart.
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(item -> item.msg.equals(event)).count();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due by then; 0 runs only tasks
        // already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
