/*
 * Tests the two pages hosted by ContainerActivity against a local ContentServer that serves JSON
 * files from a temporary folder. The wallpaper page must use the HomePreloadCache once, then load
 * by itself, showing tabs, an empty text, or an error with retry. Which page state is shown is
 * read from whichever child of msl_recommend is visible. The settings page must show the version
 * and redraw its AB config text once per config change.
 */
package com.hd.wallpaper.backgrounds.home.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admodule.ad.commerce.ab.AbConfigManager;
import com.colorfulwallpaper.camera.R;
import com.hd.wallpaper.backgrounds.home.preload.HomePreloadCache;
import com.hd.wallpaper.backgrounds.home.view.more.MoreFragment;
import com.hd.wallpaper.backgrounds.home.view.recommend.RecommendFragment;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContainerPagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens on the port of the configured content URL, so the app's requests
        // reach it. It serves files from the temporary folder, such as 200.json.
        server = new ContentServer(new URL(app.getString(R.string.content_server_url)).getPort(), folder.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wallpaperPageShowsPreloadOnceThenLoadsItselfWithEmptyErrorAndFirstStart() throws Exception {
        // A one-element array so the lambda can change the count.
        int[] writes = {0};
        // Counts every write to the "recommend" preferences across all pages opened in this test.
        SharedPreferences.OnSharedPreferenceChangeListener counter = (prefs, key) -> writes[0]++;
        app.getSharedPreferences("recommend", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(counter);
        // The null child is dropped, leaving tabs A, B and C; B has firstScreen 1, so tab 1 is
        // selected.
        module("[null,{\"moduleName\":\"A\"},{\"moduleName\":\"B\",\"firstScreen\":1},{\"moduleName\":\"C\"}]");
        HomePreloadCache.getInstance().preload(app);

        // preloaded: shown without a request of the page's own; first screen among the shown children
        ActivityController<ContainerActivity> first = open(RecommendFragment.class);
        TabLayout tabs = first.get().findViewById(R.id.tab_recommend);
        await(() -> shown(first) == tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("A", tabs.getTabAt(0).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        // No load-start event is logged, because the page used the preloaded data.
        assertEquals(0, count("home_data_load_start"));
        // The page view is reported 700 ms after a resume: none at 699 ms, one at 700 ms.
        first.pause().resume();
        idle(699);
        assertEquals(0, count("wp_f000"));
        idle(1);
        assertEquals(1, count("wp_f000"));
        first.pause().stop().destroy();

        // no preload left: each page loads through its repository
        module(null);
        ActivityController<ContainerActivity> nullChildren = open(RecommendFragment.class);
        await(() -> empty(nullChildren));
        module("[]");
        ActivityController<ContainerActivity> noChildren = open(RecommendFragment.class);
        await(() -> empty(noChildren));
        assertEquals(2, count("home_data_load_start"));
        // Without the file the server cannot answer, so the page shows its error layout.
        new File(folder.getRoot(), "200.json").delete();
        ActivityController<ContainerActivity> failed = open(RecommendFragment.class);
        await(() -> shown(failed).getId() == R.id.layout_error);
        module("[{\"moduleName\":\"X\"}]");
        // The retry loads the new data; child X has no firstScreen, so tab 0 is selected.
        failed.get().findViewById(R.id.btn_refresh).performClick();
        await(() -> shown(failed) == failed.get().findViewById(R.id.tab_recommend));
        assertEquals(0, ((TabLayout) failed.get().findViewById(R.id.tab_recommend)).getSelectedTabPosition());

        // first_start is false after all four pages and was written exactly once.
        assertFalse(app.getSharedPreferences("recommend", Context.MODE_PRIVATE).getBoolean("first_start", true));
        assertEquals(1, writes[0]);
        app.getSharedPreferences("recommend", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(counter);
    }

    @Test
    public void settingsPageShowsVersionAndRedrawsAbConfigOncePerChange() {
        ActivityController<ContainerActivity> page = open(MoreFragment.class);
        assertEquals("Version 1.0.0", ((TextView) page.get().findViewById(R.id.more_version)).getText().toString());
        TextView config = page.get().findViewById(R.id.more_ab_config);
        assertEquals("AB config: " + AbConfigManager.getInstance().getConfig(), config.getText().toString());
        // A TextWatcher's afterTextChanged counts each time the text is set.
        int[] redraws = {0};
        config.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { redraws[0]++; }
        });
        // The change shows at once while the page is resumed.
        AbConfigManager.getInstance().setConfig(7);
        assertEquals("AB config: 7", config.getText().toString());
        AbConfigManager.getInstance().setConfig(8);
        // A stop and restart after the change to 8 adds no redraw, so the total stays at one per
        // change.
        page.pause().stop().start().resume();
        assertEquals("AB config: 8", config.getText().toString());
        assertEquals(2, redraws[0]);
    }

    private void module(String children) throws Exception {
        // Builds the module 200 answer. For example, "[]" gives
        // {"moduleId":200,"childmodules":[]}, and null leaves childmodules out.
        String json = "{\"moduleId\":200" + (children == null ? "" : ",\"childmodules\":" + children) + "}";
        Files.write(new File(folder.getRoot(), "200.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private ActivityController<ContainerActivity> open(Class<?> fragmentClass) {
        Intent intent = new Intent(app, ContainerActivity.class)
                .putExtra("fragment_class", fragmentClass.getName()).putExtra("title", "Page");
        // setup() runs create to resume; idle(0) runs work already posted.
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private static View shown(ActivityController<ContainerActivity> page) {
        // Walks the state layout's children and returns the first visible one, or null.
        ViewGroup states = page.get().findViewById(R.id.msl_recommend);
        for (int i = 0; i < states.getChildCount(); i++) {
            if (states.getChildAt(i).getVisibility() == View.VISIBLE) {
                return states.getChildAt(i);
            }
        }
        return null;
    }

    private boolean empty(ActivityController<ContainerActivity> page) {
        View view = shown(page);
        // True only when the visible child is a TextView holding figure_state_empty.
        return view instanceof TextView && app.getString(R.string.figure_state_empty).equals(((TextView) view).getText());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long count(String event) {
        return ShadowLog.getLogsForTag("EventTracker").stream().filter(item -> item.msg.equals(event)).count();
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
