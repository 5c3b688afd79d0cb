package com.ij.f.d.data;

import android.support.v4.app.NotificationCompat;

import com.ij.f.d.download.DownloadTask;
import com.ij.f.d.download.a.FileInfo;

/**
 * A download the service runs: its notification and its task.
 */
public class DownloadRecord {
    public NotificationCompat.Builder builder;
    public int notifyId;
    public DownloadTask task;
    /** the task's file, once a callback has reported it */
    public FileInfo fileInfo;

    /**
     * fileInfo is not set here and stays null until a task callback reports the file.
     */
    public DownloadRecord(NotificationCompat.Builder builder, int notifyId, DownloadTask task) {
        this.builder = builder;
        this.notifyId = notifyId;
        this.task = task;
    }
}
