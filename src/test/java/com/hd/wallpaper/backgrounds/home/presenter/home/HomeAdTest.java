/*
 * Robolectric tests for the home screen's ad slot. A preload on the io thread starts a load, and a
 * loaded ad becomes visible after AdManager.AD_LOAD_DELAY_MS of looper time, once per screen. A
 * refreshed ad is kept for the next screen, and a failure hides the slot and loads again. Before
 * each test the AdManager and the static HomeAdManager instance are cleared, so each test starts
 * as a fresh process. Work on other threads is awaited by polling with real sleeps while idling
 * the main looper.
 */
package com.hd.wallpaper.backgrounds.home.presenter.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.admodule.ad.commerce.AdManager;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.home.ad.loader.HomeAdManager;
import com.hd.wallpaper.backgrounds.home.view.home.NewHomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeAdTest {

    /** A new process: the stand-in and the home ad manager start afresh. */
    @Before
    public void newProcess() throws Exception {
        AdManager.reset();
        // Nulling the static field makes the next getInstance build a new manager.
        Field instance = HomeAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void loadedAdIsShownOncePerScreenAndRefreshLoadsTheNextOne() throws Exception {
        NewHomeActivity home = launch();
        ViewGroup ad = home.findViewById(R.id.home_ad_container);
        loading();
        // The slot stays hidden until the load delay has passed on the looper clock.
        assertEquals(View.GONE, ad.getVisibility());
        idle(AdManager.AD_LOAD_DELAY_MS);
        assertEquals(View.VISIBLE, ad.getVisibility());
        View shown = ad.getChildAt(0);

        // refreshAd loads a new ad through the manager and the stand-in; this screen had its ad
        HomeAdPresenter presenter = new HomeAdPresenter(home);
        presenter.refreshAd();
        presenter.showAd();
        idle(AdManager.AD_LOAD_DELAY_MS);
        assertSame(shown, ad.getChildAt(0));
        // the next screen wants one and shows the refreshed ad at once
        ViewGroup next = launch().findViewById(R.id.home_ad_container);
        // The next screen's slot turns visible, which the test waits for by polling.
        await(() -> next.getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedLoadRefreshesViewOnMainThreadAndLoadsAgain() throws Exception {
        AdManager.setLoadable(false);
        ViewGroup ad = launch().findViewById(R.id.home_ad_container);
        loading();
        // Forced visible so the failed load is seen hiding it.
        ad.setVisibility(View.VISIBLE);
        idle(AdManager.AD_LOAD_DELAY_MS);
        assertEquals(View.GONE, ad.getVisibility());
        AdManager.setLoadable(true);
        // After loading is turned back on, two load delays are enough for the retry to show the
        // ad.
        idle(2 * AdManager.AD_LOAD_DELAY_MS);
        assertEquals(View.VISIBLE, ad.getVisibility());

        // a failure heard on another thread refreshes the view on the main thread
        ad.removeAllViews();
        // Reports a failure from a plain thread; join makes sure the call has returned before the
        // checks.
        Thread sdk = new Thread(() -> HomeAdManager.getInstance(ad.getContext()).onAdFailed(null));
        sdk.start();
        sdk.join();
        // Still visible: the view change was posted to the main looper and runs only when it is
        // idled.
        assertEquals(View.VISIBLE, ad.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    private static NewHomeActivity launch() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** Waits for the preload (on the io thread) to start the load. */
    private static void loading() throws InterruptedException {
        // shouldLoad turning false means the load has started.
        await(() -> !HomeAdManager.getInstance(RuntimeEnvironment.getApplication()).shouldLoad());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries of 10 ms each, about 5 s of wall time, before the final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
