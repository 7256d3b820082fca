package com.torvetec.module.common.download.listener;

/**
 * Hears one download: its progress, its end and its failure. Calls may come from a background
 * thread.
 */
public interface ProgressListener {
    void onProgress(long id, long current, long total);

    void onDownloadFinished(long id);

    void onError(long id, int error, String msg);
}
