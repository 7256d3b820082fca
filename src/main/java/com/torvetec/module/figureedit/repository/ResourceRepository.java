/*
 * A download call adds a listener to the running download for a url, or starts one on the io
 * scheduler. run streams the zip into a file named by the download id, reports progress, unzips it
 * into a temporary folder and renames that folder into the url's prepared path. finish removes the
 * url's entry and tells each listener the outcome. The downloads map and every listener list are
 * guarded by the instance lock, while callbacks run outside it on the download thread.
 */
package com.torvetec.module.figureedit.repository;

import android.content.Context;

import com.torvetec.module.common.download.listener.ProgressListener;
import com.torvetec.module.figureedit.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * Mould resources: a zip downloaded from the content server with progress, unzipped with FileUtils
 * into its prepared path under the app's files dir. One download runs per url; listeners join or
 * leave it while it runs.
 */
public class ResourceRepository {
    /**
     * Made once by getInstance from the application context.
     */
    private static ResourceRepository instance;

    private final File mouldDir;
    /**
     * Holds only running downloads, by url; finish removes them, so a later call starts afresh.
     */
    private final Map<String, Download> downloads = new HashMap<>();
    /**
     * Also names the zip and the temporary folder, so downloads running at once never share files.
     */
    private long lastId;

    private ResourceRepository(Context context) {
        mouldDir = new File(context.getFilesDir(), "mould");
    }

    public static synchronized ResourceRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the resource of <code>url</code> is unzipped in its prepared path.
     */
    public static boolean isDownloaded(String url) {
        // False until getInstance has created the repository.
        ResourceRepository repository = instance;
        return repository != null && url != null && FileUtils.hasFiles(repository.preparedDir(url));
    }

    /**
     * Starts the download of <code>url</code>, or joins the one already running.
     */
    public synchronized void download(String url, ProgressListener listener) {
        Download download = downloads.get(url);
        if (download == null) {
            download = new Download(++lastId, url);
            downloads.put(url, download);
            // A final copy for the lambda, since download is reassigned above.
            Download started = download;
            Schedulers.io().scheduleDirect(() -> run(started));
        }
        // Added while still holding the lock that listeners() and finish need, so a new listener
        // gets every callback from the first.
        download.listeners.add(listener);
    }

    public synchronized void removeListener(ProgressListener listener) {
        for (Download download : downloads.values()) {
            download.listeners.remove(listener);
        }
    }

    private File preparedDir(String url) {
        // The folder is named by the url's hash in hex, e.g. a hashCode of -1 gives "ffffffff".
        return new File(mouldDir, Integer.toHexString(url.hashCode()));
    }

    private void run(Download download) {
        File zip = new File(mouldDir, download.id + ".zip");
        File unzipped = new File(mouldDir, download.id + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                finish(download, code, "HTTP " + code);
                return;
            }
            // -1 when the server sends no length; listeners then get -1 as total.
            long total = connection.getContentLength();
            mouldDir.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[16 * 1024];
                long current = 0;
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                    current += length;
                    // A copy taken under the lock, so listeners may join or leave during the loop.
                    for (ProgressListener listener : listeners(download)) {
                        listener.onProgress(download.id, current, total);
                    }
                }
            }
            // Unzipped aside and then moved, so the prepared path never holds half a resource.
            FileUtils.unzip(zip, unzipped.getPath());
            if (!unzipped.renameTo(preparedDir(download.url))) {
                throw new IOException("cannot prepare " + download.url);
            }
            finish(download, 0, null);
        } catch (Exception e) {
            // Any failure, including the rename's, reaches listeners as error -1 with the
            // exception text.
            finish(download, -1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The zip is deleted on every path, including the non-200 return.
            zip.delete();
        }
    }

    /**
     * Ends <code>download</code>: finished when <code>msg</code> is null, else failed with
     * <code>error</code> (an HTTP code, or -1).
     */
    private void finish(Download download, int error, String msg) {
        List<ProgressListener> listeners;
        synchronized (this) {
            // Removed before the callbacks, so a listener may start the same url again from its
            // callback.
            downloads.remove(download.url);
            listeners = new ArrayList<>(download.listeners);
        }
        for (ProgressListener listener : listeners) {
            if (msg == null) {
                listener.onDownloadFinished(download.id);
            } else {
                listener.onError(download.id, error, msg);
            }
        }
    }

    private synchronized List<ProgressListener> listeners(Download download) {
        return new ArrayList<>(download.listeners);
    }

    private static class Download {
        final long id;
        final String url;
        final List<ProgressListener> listeners = new ArrayList<>();

        Download(long id, String url) {
            this.id = id;
            this.url = url;
        }
    }
}
