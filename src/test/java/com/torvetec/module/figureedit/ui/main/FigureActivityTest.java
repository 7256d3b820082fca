/*
 * Runs FigureActivity against JSON files that ContentServer serves from a temporary folder. Each
 * file is named by module id: 100.json is the catalog, and 101.json holds the first category's
 * moulds. The io scheduler is swapped for a TestScheduler, so each repository request runs only at
 * step(). That lets tests see the loading, error and empty states between steps. The tests cover
 * the two-column list and opening DetailActivity, the error and retry path, and the auto_enter_to
 * extra, which starts the editor without showing the list.
 */
package com.torvetec.module.figureedit.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.edit.EditActivity;

import contentserver.ContentServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FigureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** Holds the repository's io work until step() runs it, so the loading state can be seen. */
    private final TestScheduler io = new TestScheduler();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Every Schedulers.io() call made during the test now returns the TestScheduler.
        // RxJavaPlugins.reset in stopServer undoes this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        String url = RuntimeEnvironment.getApplication().getString(R.string.content_server_url);
        server = new ContentServer(new URL(url).getPort(), folder.getRoot());
        server.start();
        // The catalog lists categories 101 and 102. Each test writes 101.json itself, with
        // whatever content it needs.
        write(100, "{\"moduleId\":100,\"childmodules\":[{\"moduleId\":101,\"moduleName\":\"A\"},"
                + "{\"moduleId\":102,\"moduleName\":\"B\"}]}");
    }

    @After
    public void stopServer() {
        server.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void listsFirstCategoryInTwoColumnsAndOpensDetail() throws Exception {
        // m3 has an empty download URL and is expected to be left out of the list.
        write(101, contents(mould("m1", 0, "r1.zip"), mould("m2", 1, "r2.zip"), mould("m3", 1, "")));
        FigureActivity activity = Robolectric.buildActivity(FigureActivity.class).setup().get();
        idle(0);
        // Before the catalog step has run, the tab group is still hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.group_tab).getVisibility());
        View content = activity.findViewById(R.id.msl_content);
        step(); // catalog
        // Runs the main-looper work posted by the catalog result before the moulds request is
        // stepped.
        idle(300);
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_loading).getVisibility());
        step(); // moulds of category 101, the disabled m3 left out
        RecyclerView list = activity.findViewById(R.id.rv_content);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Two children, m1 and m2, because m3 was dropped.
        assertEquals(2, list.getChildCount());
        // chargetype 0 shows no VIP mark, and chargetype 1 shows one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_vip_mark).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_vip_mark).getVisibility());

        Thread.sleep(510); // ClickThrottle: 500 ms (real time) since any earlier tap
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        // The detail is started with request code 502 and receives the clicked mould.
        assertEquals(502, detail.requestCode);
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("m2", ((MouldBean) detail.intent.getParcelableExtra("parcelable")).id);
        // The click event is logged with the mould id appended.
        assertTrue(logged("cut_list_a000 m2"));
        // A detail result of 10 finishes the list without logging cut_list_back, which is checked
        // after the back press.
        shadowOf(activity).receiveResult(detail.intent, 10, null);
        assertTrue(activity.isFinishing());
        assertFalse(logged("cut_list_back"));
    }

    @Test
    public void errorRetriesToEmptyAndBackFinishes() throws Exception {
        ShadowChoreographer.setPaused(true); // animation frames wait for the clock
        FigureActivity activity = Robolectric.buildActivity(FigureActivity.class).setup().get();
        idle(0);
        step();
        idle(300); // the moulds are slow: loading shows and its spinner turns
        ViewGroup content = activity.findViewById(R.id.msl_content);
        View spinner = content.findViewById(R.id.rv_refresh);
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_loading).getVisibility());
        step(); // 101 is missing: error, and the spinner stops
        // The rotation is read after the error step. With frames tied to the clock, 100 ms more
        // must not move it.
        float turned = spinner.getRotation();
        idle(100);
        assertEquals(turned, spinner.getRotation(), 0f);
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_error).getVisibility());
        // In the error state the list stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_content).getVisibility());
        assertEquals(activity.getString(R.string.figure_load_failed), ShadowToast.getTextOfLatestToast());

        // The retry fetches the file again, so writing it now changes what the refresh returns.
        write(101, contents(mould("m3", 0, "")));
        content.findViewById(R.id.btn_refresh).performClick();
        step(); // only a disabled mould: empty
        assertEquals(View.GONE, content.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_content).getVisibility());
        // Neither the error layout nor the list shows, and exactly one child of msl_content
        // remains visible.
        assertEquals(1, visibleChildren(content));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Leaving by back press, unlike finishing through a detail result, logs cut_list_back.
        assertTrue(logged("cut_list_back"));
    }

    @Test
    public void autoEnterOpensEditorOrToasts() {
        Uri image = Uri.parse("content://media/external/images/1");
        // With auto_enter_to set to 4 and an image URI, EditActivity starts at once with that URI,
        // and this activity finishes.
        Intent intent = new Intent().putExtra("auto_enter_to", 4).putExtra("uri_image", image);
        FigureActivity activity = Robolectric.buildActivity(FigureActivity.class, intent).setup().get();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(image, editor.getParcelableExtra("uri_image"));
        assertTrue(activity.isFinishing());

        // Without the URI, the activity toasts unknown_uri, finishes, and starts nothing.
        intent.removeExtra("uri_image");
        activity = Robolectric.buildActivity(FigureActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.unknown_uri), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private void step() {
        // Runs every io action queued at the scheduler's current time, then idles 100 ms so the
        // results posted to the main looper are applied.
        io.triggerActions();
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts only the direct children that are VISIBLE; GONE and INVISIBLE children are not
     * counted.
     */
    private static int visibleChildren(ViewGroup group) {
        int visible = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            visible += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(log -> log.msg.equals(event));
    }

    private void write(int id, String json) throws Exception {
        // Files are named after the module id plus .json, which is where the served folder is
        // expected to hold them.
        Files.write(new File(folder.getRoot(), id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String contents(String... moulds) {
        // The wrapper always carries moduleId 101, the only category these tests fill.
        return "{\"moduleId\":101,\"contents\":[" + String.join(",", moulds) + "]}";
    }

    private static String mould(String id, int charge, String zip) {
        // chargetype sets whether the mould is charged, and an empty downurl gives a mould the
        // list leaves out.
        return "{\"contentInfo\":{\"mapid\":\"" + id + "\",\"chargetype\":" + charge
                + ",\"preview\":\"p.png\",\"downurl\":\"" + zip + "\"}}";
    }
}
