/*
 * Serves real zip files from a temporary folder through ContentServer, so ResourceRepository and
 * DetailActivity's download dialog run against actual HTTP. The server listens on the port of
 * content_server_url. One test drives the repository directly and collects ProgressListener
 * callbacks from another thread. The other test opens DetailActivity, waits for the dialog's use
 * button, and then follows the ad, image-pick and editor results. It then reopens the same mould
 * to take the already-downloaded path. The server is started before and stopped after each test,
 * and the timing helpers come from DetailActivityTest.
 */
package com.torvetec.module.figureedit.ui.detail;

import static com.torvetec.module.figureedit.ui.detail.DetailActivityTest.await;
import static com.torvetec.module.figureedit.ui.detail.DetailActivityTest.frames;
import static com.torvetec.module.figureedit.ui.detail.DetailActivityTest.idle;
import static com.torvetec.module.figureedit.ui.detail.DetailActivityTest.open;
import static com.torvetec.module.figureedit.ui.detail.DetailActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admodule.ad.commerce.AdManager;
import com.torvetec.module.common.download.listener.ProgressListener;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.ResourceRepository;
import com.torvetec.module.figureedit.ui.edit.EditActivity;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MouldDownloadDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Ads are reset so that the interstitial relied on later is the one loaded when this
        // test's detail opens.
        AdManager.reset();
        base = RuntimeEnvironment.getApplication().getString(R.string.content_server_url);
        // Only the port is taken from the configured URL. The server serves the TemporaryFolder,
        // so each zip() written there can be fetched at base plus its name.
        server = new ContentServer(new URL(base).getPort(), folder.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void repositoryReportsProgressThenPreparesOrFails() throws Exception {
        String url = base + zip("p1.zip");
        long size = new File(folder.getRoot(), "p1.zip").length();
        // The callbacks arrive off the test thread, so they go into thread-safe collections, and
        // the test blocks on the queue.
        List<long[]> progress = new CopyOnWriteArrayList<>();
        BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        ProgressListener listener = new ProgressListener() {
            public void onProgress(long id, long current, long total) {
                progress.add(new long[]{current, total});
            }

            public void onDownloadFinished(long id) {
                ends.add("finished");
            }

            public void onError(long id, int error, String msg) {
                ends.add("error " + error);
            }
        };
        ResourceRepository repository = ResourceRepository.getInstance(RuntimeEnvironment.getApplication());
        // Checked before the download, so the later true shows that this download stored it.
        assertFalse(ResourceRepository.isDownloaded(url));
        repository.download(url, listener);
        // poll returns null after 10 s, which fails this equality instead of hanging the test.
        assertEquals("finished", ends.poll(10, TimeUnit.SECONDS));
        // More than one progress event means the body arrived in pieces. The last current value
        // and the first total both equal the zip's size on disk.
        assertTrue(progress.size() > 1);
        assertEquals(size, progress.get(progress.size() - 1)[0]);
        assertEquals(size, progress.get(0)[1]);
        assertTrue(ResourceRepository.isDownloaded(url));

        repository.download(base + "missing.zip", listener);
        // A file the server lacks reaches onError with the HTTP status 404 as its code, and it is
        // not marked as downloaded.
        assertEquals("error 404", ends.poll(10, TimeUnit.SECONDS));
        assertFalse(ResourceRepository.isDownloaded(base + "missing.zip"));
    }

    @Test
    public void downloadsToUseThenPicksImageForEditorAndSkipsLaterDownloads() throws Exception {
        // Only an id and a resource URL are set, so the mould is free and opens straight to the
        // download.
        MouldBean mould = new MouldBean();
        mould.id = "m5";
        mould.resourceUrl = base + zip("r5.zip");
        DetailActivity activity = open(mould);
        tap(activity.findViewById(R.id.tv_config));
        // The use button becomes visible only once the resource is ready.
        MouldDownloadDialog dialog = awaitUseButton(activity);
        ProgressBar bar = dialog.getView().findViewById(R.id.progress_mask);
        // A real download drives the bar on a 0 to 10000 scale, and here it is full.
        assertEquals(10000, bar.getMax());
        assertEquals(10000, bar.getProgress());
        assertTrue(ResourceRepository.isDownloaded(mould.resourceUrl));
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.equals("cut_detaildone_f000")));
        assertEquals(activity.getString(R.string.prepared_and_use), ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());

        // use: the interstitial (loaded since the detail opened) shows first, the gallery after it closes
        idle(AdManager.AD_LOAD_DELAY_MS);
        tap(dialog.getView().findViewById(R.id.bg_config));
        // peek leaves the started-activity queue untouched, so the get below still finds the
        // picker once 100 ms have run.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        idle(100);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The image picker is started with request code 499.
        assertEquals(499, pick.requestCode);
        Uri image = Uri.parse("content://media/external/images/7");
        // Returning RESULT_OK with an image URI starts EditActivity with request code 500. That
        // intent carries the URI and the mould.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(500, edit.requestCode);
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(image, edit.intent.getParcelableExtra("uri_image"));
        assertEquals("m5", ((MouldBean) edit.intent.getParcelableExtra("parcelable")).id);
        // An editor result of 12 only toasts figure_progress_failed and keeps the detail open. A
        // result of 10 finishes the detail and passes 10 on.
        shadowOf(activity).receiveResult(edit.intent, 12, null);
        assertEquals(activity.getString(R.string.figure_progress_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(edit.intent, 10, null);
        assertTrue(activity.isFinishing());
        assertEquals(10, shadowOf(activity).getResultCode());

        // downloaded before: no download, a timed 3 s progress since this detail is not unlocked yet
        new File(folder.getRoot(), "r5.zip").delete();
        ShadowChoreographer.setPaused(true); // animation frames wait for the clock
        DetailActivity again = open(mould);
        tap(again.findViewById(R.id.tv_config));
        idle(20); // a frame
        dialog = (MouldDownloadDialog) again.getSupportFragmentManager().findFragmentByTag("MouldDownloadDialog");
        assertEquals(again.getString(R.string.loading),
                ((TextView) dialog.getView().findViewById(R.id.tips_progress)).getText().toString());
        // The bar's max drops from the 10000 download scale to 3000.
        assertEquals(3000, ((ProgressBar) dialog.getView().findViewById(R.id.progress_mask)).getMax());
        awaitUseButton(again);
        View use = dialog.getView().findViewById(R.id.bg_config);
        frames(700); // the use button has its transition, then pulses; closing the dialog ends it
        dialog.close();
        idle(0);
        // The scale is read after the close has been processed, and 300 ms more of frames must
        // leave it unchanged.
        float scale = use.getScaleX();
        frames(300);
        assertEquals(scale, use.getScaleX(), 0f);
        // Request 500 with result 11 also finishes the detail and is passed on as its result code.
        shadowOf(again).callOnActivityResult(500, 11, null);
        assertTrue(again.isFinishing());
        assertEquals(11, shadowOf(again).getResultCode());
    }

    private static MouldDownloadDialog awaitUseButton(DetailActivity activity) throws Exception {
        // Runs the pending fragment transaction, so the dialog can be found by its tag.
        idle(0);
        MouldDownloadDialog dialog = (MouldDownloadDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("MouldDownloadDialog");
        View use = dialog.getView().findViewById(R.id.bg_config);
        // The view is looked up once, and the wait only polls its visibility.
        await(() -> use.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, use.getVisibility());
        return dialog;
    }

    /** Writes a zip of one random 64 KB entry to the server's folder. */
    private String zip(String name) throws Exception {
        byte[] mask = new byte[64 * 1024];
        // A fixed seed gives the same bytes on every run. Random bytes hardly compress, so the zip
        // stays near 64 KB and arrives over several progress steps.
        new Random(1).nextBytes(mask);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), name)))) {
            zip.putNextEntry(new ZipEntry("mask.png"));
            zip.write(mask);
        }
        return name;
    }
}
