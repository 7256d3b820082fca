/*
 * Robolectric tests of the home screen's guides: which guide NewHomeActivity shows for a given
 * purchase info, VIP state and set of stored guide records, and how the pre-unlock, click and
 * video guides and the full-unlock page react to taps, videos and closing. Each wait advances the
 * main looper by a fixed amount of virtual time through idle. Outcomes are read from showing
 * dialog fragments, started intents and EventTracker log lines. Records persist across launches
 * within a test, so the order of cases inside a test matters.
 */
package com.hd.wallpaper.backgrounds.guild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admodule.ad.commerce.AdManager;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.guild.data.GuideRecordStore;
import com.hd.wallpaper.backgrounds.guild.dialog.ClickGuideDialog;
import com.hd.wallpaper.backgrounds.guild.dialog.PreUnlockGuideDialog;
import com.hd.wallpaper.backgrounds.guild.dialog.VideoGuideDialog;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;
import com.hd.wallpaper.backgrounds.photoedit.PhotoEditActivity;
import com.torvetec.module.common.dialog.BaseDialog;
import com.torvetec.module.common.dialog.PreUnlockDialog;
import com.torvetec.module.common.router.ServiceRouter;
import com.torvetec.module.common.router.preunlock.IPreUnlock;
import com.torvetec.module.common.router.vip.IVipService;

import billing.BillingVipService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's guide records; a later launch in the same test reads what an earlier one stored,
     * and records.clear() lets a guide show again.
     */
    private final GuideRecordStore records = GuideRecordStore.get(app);

    @Before
    public void setUp() throws Exception {
        AdManager.reset();
        // Animations off, as a phone's setting does: the guides' endless pulses take no time.
        animations(0f);
        // The guides' process-wide state: each test starts as a new process does.
        setStatic(GuildManager.class, "readyEvent", new MutableLiveData<Boolean>());
        setStatic(GuideStateMachine.class, "shownCount", 0);
        setStatic(GuideStateMachine.class, "lastShownCount", -1);
        setStatic(GuideStateMachine.class, "lastType", -1);
    }

    @Test
    public void choosesGuideByPurchaseReadinessAndRecords() {
        // A natural user: the click guide (cut-out) once the home entries are ready, not before.
        ActivityController<NewHomeActivity> c =
                Robolectric.buildActivity(NewHomeActivity.class).create().start().resume();
        // The home is resumed but not yet visible: a full second passes with no dialog, so the
        // check shows that the guide waits for visibility.
        idle(1000);
        assertNull(shown(c.get(), BaseDialog.class));
        c.visible();
        idle(20);
        // One frame after visible(), the click guide of type 3 is up. The 400 ms that follow match
        // the layout-and-search wait used in clickGuideMasksTaggedEntryAndRunsItsUnlock.
        assertEquals(3, shown(c.get(), ClickGuideDialog.class).guildType);
        idle(400);
        end(c);

        BillingVipService vip = (BillingVipService) ServiceRouter.getService(IVipService.class);
        // A VIP user with a campaign purchase gets no guide within a second. VIP is switched off
        // again so the later cases run as a non-VIP paid user.
        vip.setVip(true);
        c = home("fb_old_x");
        idle(1000);
        assertNull(shown(c.get(), BaseDialog.class));
        end(c);
        vip.setVip(false);

        // A paid user with a campaign type: its pre-unlock guide at once on the first resume.
        c = home("fb_old_x");
        // home idles only 20 ms, so the pre-unlock guide of type 1 is already showing after the
        // first frame.
        assertEquals(1, shown(c.get(), PreUnlockGuideDialog.class).guildType);
        end(c);

        // Pre-unlock and click guides recorded: the full-unlock page, the campaign's type first.
        c = home("fb_old_x");
        // The full-unlock page starts between 620 ms (20 in home plus 600) and 720 ms after setup,
        // and opens with item 2 first.
        idle(600);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        idle(100);
        Intent full = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FullUnlockGuildActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(2, full.getIntExtra(FullUnlockGuildActivity.KEY_FIRST_ITEM, 0));
        end(c);

        // Only the video guide left: it waits for a used feature, then shows another type.
        c = home("");
        // With no purchase info and the other guides recorded, nothing shows within a second until
        // recordGuideShown(3) is called once.
        idle(1000);
        assertNull(shown(c.get(), BaseDialog.class));
        end(c);
        GuildManager.recordGuideShown(3);
        c = home("");
        idle(700);
        // The video guide's type must differ from the 3 just recorded.
        assertNotEquals(3, shown(c.get(), VideoGuideDialog.class).guildType);
        end(c);
    }

    @Test
    public void preUnlockGuideSkipsOrUnlocksIntoGalleryPick() {
        ActivityController<NewHomeActivity> c = home("fb_old_x");
        PreUnlockGuideDialog guide = shown(c.get(), PreUnlockGuideDialog.class);
        View skip = guide.getView().findViewById(R.id.tv_cancel);
        assertEquals(View.GONE, skip.getVisibility());
        // The skip button is hidden at first and visible once 2720 ms (20 plus 2700) have passed
        // since setup.
        idle(2700);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        idle(0);
        assertFalse(guide.isShowing());
        // Skipping closes the guide, logs the close event and asks for no result, so no gallery
        // pick starts.
        assertTrue(logged("main_videoguide_close 1"));
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
        end(c);

        records.clear();
        // animations on, their frames waiting for the clock: the guide's button pulses
        animations(1f);
        // With the choreographer paused, animation frames advance only as idle moves the clock, so
        // the button's scale is sampled at fixed virtual times.
        ShadowChoreographer.setPaused(true);
        c = home("fb_old_x");
        View unlock = shown(c.get(), PreUnlockGuideDialog.class).getView().findViewById(R.id.btn_config);
        unlock.performClick();
        idle(1000); // the video loads, plays and closes
        // The scale just after the video closes is the reference; each of the 30 steps of 50 ms,
        // 1.5 s in all, must leave it exactly unchanged.
        float scale = unlock.getScaleX();
        for (int i = 0; i < 30; i++) { // past the next pulse: the closed guide's button pulses no more
            idle(50);
            assertEquals(scale, unlock.getScaleX(), 0f);
        }
        assertTrue(logged("main_videoguide_suc 1"));
        // After the unlock, the home asks for a gallery pick. Answering with RESULT_OK and a
        // content URI starts PhotoEditActivity through the application, hence shadowOf(app), with
        // pre_unlock_old set to 4.
        ShadowActivity.IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(c.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/1")));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(4, edit.getIntExtra("pre_unlock_old", 0));
        end(c);
    }

    @Test
    public void clickGuideMasksTaggedEntryAndRunsItsUnlock() {
        ActivityController<NewHomeActivity> c = home("");
        ClickGuideDialog guide = shown(c.get(), ClickGuideDialog.class);
        assertEquals(3, guide.guildType);
        idle(400); // layout, then the search for the tagged entry
        ViewGroup mask = (ViewGroup) guide.getView();
        assertEquals(app.getString(R.string.tips_function_figure),
                ((TextView) mask.getChildAt(0)).getText().toString());
        // The entry under test is the second child of home_entries, and the mask's first child
        // holds the tip text.
        View entry = ((ViewGroup) c.get().findViewById(R.id.home_entries)).getChildAt(1);
        int[] at = new int[2];
        int[] origin = new int[2];
        entry.getLocationOnScreen(at);
        mask.getLocationOnScreen(origin);
        // Sends ACTION_UP at the entry's centre in mask-local coordinates. With the entry at
        // screen (100, 300), 200×80 px, and the mask at (0, 50), the tap lands at (200, 290); the
        // integer halves drop half a pixel on odd sizes.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at[0] - origin[0] + entry.getWidth() / 2, at[1] - origin[1] + entry.getHeight() / 2, 0));
        idle(0);
        assertFalse(guide.isShowing());
        // Tapping the entry closes the guide, opens the pre-unlock dialog and logs both the
        // guide's event and the entry's own click event.
        assertNotNull(shown(c.get(), PreUnlockDialog.class));
        assertTrue(logged("main_funcclickguide_a000 5") && logged("main_cut_a000"));
        end(c);

        records.clear();
        c = home("");
        guide = shown(c.get(), ClickGuideDialog.class);
        ViewGroup entries = c.get().findViewById(R.id.home_entries);
        // The id_click_guild tag is cleared on every entry before the 400 ms search, leaving it
        // nothing to find. The guide then closes itself, logs its cancel event and opens no
        // pre-unlock dialog.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).setTag(R.id.id_click_guild, null);
        }
        idle(400);
        assertFalse(guide.isShowing());
        assertTrue(logged("main_funcclickguide_cancel 5"));
        assertNull(shown(c.get(), PreUnlockDialog.class));
        end(c);
    }

    @Test
    public void videoGuideShowsTypeAndRateAndConfirmsOrCloses() {
        ActivityController<NewHomeActivity> c = videoGuide();
        VideoGuideDialog guide = shown(c.get(), VideoGuideDialog.class);
        View view = guide.getView();
        // The tip follows guildType: 1 gives guild_tips_old, and any other type gives
        // guild_tips_filter.
        int tips = guide.guildType == 1 ? R.string.guild_tips_old : R.string.guild_tips_filter;
        assertEquals(app.getString(tips), text(view, R.id.tv_tips_function));
        // The rate must be a percentage from 93 to 97, then a space and more text.
        assertTrue(text(view, R.id.tv_tips_random_number).matches("9[3-7]% .+"));
        // Confirming closes the video guide and opens the pre-unlock dialog in its place.
        view.findViewById(R.id.tv_config).performClick();
        idle(0);
        assertFalse(guide.isShowing());
        assertNotNull(shown(c.get(), PreUnlockDialog.class));
        end(c);

        c = videoGuide();
        // The close button dismisses the guide and opens nothing in its place.
        shown(c.get(), VideoGuideDialog.class).getView().findViewById(R.id.iv_close).performClick();
        idle(0);
        assertNull(shown(c.get(), VideoGuideDialog.class));
        assertNull(shown(c.get(), PreUnlockDialog.class));
        end(c);

        c = videoGuide();
        guide = shown(c.get(), VideoGuideDialog.class);
        // Pausing and stopping the home while the guide shows dismisses it. Only destroy follows,
        // because end would pause and stop a second time.
        c.pause().stop();
        idle(0);
        assertFalse(guide.isShowing());
        c.destroy();
    }

    @Test
    public void fullUnlockPageUnlocksRowsByVideoAndAsksBeforeLeaving() throws Exception {
        IPreUnlock preUnlock = ServiceRouter.getService(IPreUnlock.class);
        // The unlock state is set before the page is built.
        preUnlock.setUnlockState(3, 5);
        Intent intent = new Intent(app, FullUnlockGuildActivity.class)
                .putExtra(FullUnlockGuildActivity.KEY_FIRST_ITEM, 1);
        FullUnlockGuildActivity page = Robolectric.buildActivity(FullUnlockGuildActivity.class, intent)
                .setup().get();
        ViewGroup rows = page.findViewById(R.id.container);
        // With KEY_FIRST_ITEM 1, the page lists exactly these four rows in this order, each named
        // by its tv_function.
        int[] names = {R.string.function_filter, R.string.figure, R.string.function_old, R.string.function_wallpaper};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(app.getString(names[i]), text(rows.getChildAt(i), R.id.tv_function));
        }

        // Row 1 is tapped first and logs no unlock event. Row 0 is tapped after the debounce
        // window, logs its event at once, and its video finishes within the 2 s that follow.
        rows.getChildAt(1).findViewById(R.id.ll_config).performClick();
        Thread.sleep(510); // past the tap debounce, which reads the wall clock
        assertFalse(logged("videoadgift_unlock_a000 cut"));
        rows.getChildAt(0).findViewById(R.id.ll_config).performClick();
        assertTrue(logged("videoadgift_unlock_a000 cart"));
        idle(2000); // the video loads, plays and closes
        // After the video, row 0 reads have_been_unlock, getPreUnlockState(1) is -2, and the
        // success event is logged.
        assertEquals(app.getString(R.string.have_been_unlock), text(rows.getChildAt(0), R.id.tv_config));
        assertEquals(-2, preUnlock.getPreUnlockState(1));
        assertTrue(logged("videoadgift_unlock_suc cart"));

        // After the close tap and a back press, the page is still not finishing and the
        // close-popup event is logged. The popup is the newest child of android.R.id.content, and
        // its tv_config finishes the page.
        page.findViewById(R.id.iv_close).performClick();
        idle(0);
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertTrue(logged("videoadgift_closepopup_f000"));
        ViewGroup content = page.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.tv_config).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Reaches the video-guide state directly: only CLICK and FULL are recorded and
     * recordGuideShown(3) is called twice. The home launched next shows the video guide within its
     * 720 ms.
     */
    private ActivityController<NewHomeActivity> videoGuide() {
        records.clear();
        records.markRecorded("CLICK");
        records.markRecorded("FULL");
        GuildManager.recordGuideShown(3);
        GuildManager.recordGuideShown(3);
        ActivityController<NewHomeActivity> c = home("");
        idle(700);
        return c;
    }

    /**
     * commit writes purchase_info synchronously before the home is built. setup then runs create
     * through visible, followed by one 20 ms frame.
     */
    private ActivityController<NewHomeActivity> home(String purchase) {
        app.getSharedPreferences("purchase", 0).edit().putString("purchase_info", purchase).commit();
        ActivityController<NewHomeActivity> c = Robolectric.buildActivity(NewHomeActivity.class).setup();
        idle(20); // a frame

        return c;
    }

    /** The scale outlives a test, so it is set back on for the tests that follow. */
    @After
    public void animationsOn() {
        animations(1f);
    }

    /**
     * Calls ValueAnimator's hidden static setDurationScale by reflection: 0 makes every animation
     * finish at once, and 1 restores normal timing.
     */
    private static void animations(float scale) {
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, scale));
    }

    /**
     * setAccessible opens a private field, and the null target addresses the static field.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the rest of the lifecycle so the next case can launch a fresh home.
     */
    private static void end(ActivityController<?> c) {
        c.pause().stop().destroy();
    }

    /**
     * Advances the main looper's virtual clock by ms and runs every task due by then; 0 runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first fragment of that type that is also showing, or null, so a dismissed dialog
     * does not count. Every match is cast to BaseDialog, so only dialog fragment types may be
     * passed.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((BaseDialog) f).isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * True when any line logged under the EventTracker tag equals the event exactly, argument
     * included, as in "main_videoguide_close 1".
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals(event));
    }
}
