package com.ij.f.d.download.e;

import com.ij.f.d.download.a.FileInfo;
import com.ij.f.d.download.c.DownloadState;

/**
 * Called on the main thread by DownloadTask.
 */
public interface DownloadListener {
    /**
     * Always followed by onStateChanged with FAILED.
     */
    void onError(FileInfo file, Exception e);

    /**
     * @param size  bytes received so far, never 0 here
     * @param speed bytes per second since the start
     */
    void onProgress(FileInfo file, long size, long speed);

    void onStateChanged(FileInfo file, DownloadState state);
}
