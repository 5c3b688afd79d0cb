/*
 * Background service that downloads APK files named in start intents and opens the system
 * installer when they finish. onStartCommand looks up the URL in a map of per-URL records and, by
 * the record's last reported state, starts a new download, resumes a stopped task, installs a file
 * already on disk or just shows a toast. startDownload creates a task and a progress notification
 * on its own channel, stores a record under the URL and starts the task. MyDownloadListener then
 * finds that record by URL to update the notification on progress, failure and success. onDestroy
 * cancels the notifications and stops the tasks.
 */
package com.ij.f.d.download.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ij.f.d.ad.FADFileProvider;
import com.ij.f.d.b.AppInfoUtil;
import com.ij.f.d.data.DownloadRecord;
import com.ij.f.d.download.DownloadTask;
import com.ij.f.d.download.a.FileInfo;
import com.ij.f.d.download.c.DownloadState;
import com.ij.f.d.download.d.DownloadException;
import com.ij.f.d.download.e.DownloadListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FADDLService extends Service {

    /**
     * Log tag for the listener's messages; it is the simple name of DownloadRecord, not of this
     * service.
     */
    private final String tag = DownloadRecord.class.getSimpleName();

    /**
     * Records keyed by download URL, one per URL; startDownload replaces any earlier record for
     * the same URL.
     */
    private Map<String, DownloadRecord> downloadTasks;

    /**
     * Assigned in startDownload and onDestroy; the listener callbacks use it and so rely on
     * startDownload having run first.
     */
    private NotificationManager notificationManager = null;
    /**
     * Absolute path ending in a slash, so file names are appended directly, for example
     * .../FADDOWNLOAD/game.apk.
     */
    private String downloadDir = "";


    /**
     * True only for read-write mounted media; read-only media counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Formats done/total as a percentage with two decimals: 512 of 2048 gives 0.25, shown as
     * 25.00%. A zero total yields 0.00% instead of dividing by zero.
     */
    private static String formatPercent(int done, int total) {
        double d;
        if (total == 0) {
            d = 0.0D;
        } else {
            // Multiplying by 1.0 first forces double division; int division would give 0 for any
            // partial download.
            d = (done * 1.0D / total);
        }
        return new DecimalFormat("0.00%").format(d);
    }

    /**
     * Takes the text after the last dot, lowercased, as the extension; a name without a dot uses
     * the whole name. The APK default is returned only when an exception is thrown.
     */
    private static String getMimeType(File file) {
        String defaultType = "application/vnd.android.package-archive";
        try {
            String file_name = file.getName();
            String type = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length()).toLowerCase();
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            return type;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultType;
        }
    }

    /**
     * Builds the file name from the text between the last slash and the last dot. A URL ending in
     * /dl/game.v2.apk gives game.v2.apk. Returns null when there is no slash or no dot, or when
     * the last dot comes before the last slash, as in a URL whose only dot is in the host.
     */
    private static String extractApkName(String url) {
        String fileName = null;
        int l = url.lastIndexOf("/");
        int r = url.lastIndexOf(".");
        if (l != -1 && r != -1 && r > l) {
            fileName = url.substring(l + 1, r) + ".apk";
        }
        return fileName;
    }

    /**
     * Uses app-specific external storage when it is mounted, else the internal files directory,
     * and creates the FADDOWNLOAD folder if it is missing.
     */
    private void initDownloadDir() {
        if (isExternalStorageMounted()) {
            downloadDir = getExternalFilesDir(null).getAbsolutePath() + "/FADDOWNLOAD/";
        } else {
            downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the record map and download directory, using the same choice as initDownloadDir,
        // before any start command arrives.
        downloadTasks = new HashMap<>();
        if (isExternalStorageMounted()) {
            downloadDir = getExternalFilesDir(null).getAbsolutePath() + "/FADDOWNLOAD/";
        } else {
            downloadDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/FADDOWNLOAD/";
        }
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        // Fetched again here because it is still null if startDownload never ran.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Collection<DownloadRecord> values = downloadTasks.values();
        if (values != null) {
            Iterator<DownloadRecord> iterator = values.iterator();
            while (iterator.hasNext()) {
                DownloadRecord record = iterator.next();
                // Each record has its own try block, so a failure on one, such as a null task,
                // does not skip the rest.
                try {
                    notificationManager.cancel(record.notifyId);
                    // Detaches this service's listener from the task before stopping it.
                    record.task.listener = null;
                    // stop the task
                    DownloadTask task = record.task;
                    Log.i("TAG", "DownloadTask# stop()# mFileInfo.getState(): " + task.fileInfo.state);
                    // A STARTED task is only marked STOPPED. SUCCEED and FAILED tasks are sent
                    // MSG_STOP through the task's handler. Other states are left unchanged.
                    switch (task.fileInfo.state) {
                    case STARTED:
                        task.fileInfo.state = DownloadState.STOPPED;
                        break;
                    case SUCCEED:
                    case FAILED:
                        task.handler.obtainMessage(DownloadTask.MSG_STOP).sendToTarget();
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        super.onDestroy();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart after the process died delivers no intent
        String down_url = intent == null ? null : intent.getStringExtra("apk_url");
        String title = intent == null ? null : intent.getStringExtra("apk_name");
        // Needs a non-blank apk_url extra; apk_name is optional and becomes the notification
        // title. An intent with no usable URL does nothing.
        if (down_url != null && down_url.trim().length() > 0) {
            String apk_name = FADDLService.extractApkName(down_url);
            if (apk_name == null) {
                // Fallback when the URL yields no file name: the current time in milliseconds plus
                // .apk.
                apk_name = System.currentTimeMillis() + ".apk";
            }
            // A record's fileInfo is filled in by the listener callbacks. While it or its state is
            // null, the request is handled like a first one in the else branch.
            DownloadRecord record = downloadTasks.get(down_url);
            if (record != null && record.fileInfo != null && record.fileInfo.state != null) {
                // FAILED or UNKNOWN starts over with a new task and notification. STOPPED resumes
                // the stored task if there is one. SUCCEED installs the file if it is still on
                // disk, else downloads it again. Any other state, such as STARTED, only shows a
                // downloading toast.
                switch (record.fileInfo.state) {
                    case FAILED:
                    case UNKNOWN: {
                        startDownload(down_url, downloadDir + apk_name, title);
                        break;
                    }
                    case STOPPED: {
                        if (record.task == null) {
                            startDownload(down_url, downloadDir + apk_name, title);
                        } else {
                            record.task.start();
                        }
                        break;
                    }
                    case SUCCEED: {
                        File file = new File(downloadDir + apk_name);
                        if (file.exists()) {
                            installApk(this, file);
                        } else {
                            startDownload(down_url, downloadDir + apk_name, title);
                        }
                    }
                    break;
                    default: {
                        Toast.makeText(this, "正在下载...", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // With no usable record, an APK already at the target path is installed directly;
                // otherwise a new download starts.
                File file = new File(downloadDir + apk_name);
                if (!file.exists()) {
                    startDownload(down_url, downloadDir + apk_name, title);
                } else {
                    installApk(this, file);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates a task that writes into downloadDir under the name taken from path and posts a
     * notification for it. It records both under url, then starts the task. It is synchronized on
     * the service, so concurrent callers build and store their records one at a time.
     */
    private synchronized void startDownload(String url, String path, String title) {
        DownloadListener listener = new MyDownloadListener();
        DownloadTask task = new DownloadTask(getApplicationContext());
        // The cast keeps only the low 32 bits of the time, so the id may be negative. It is the
        // notification id and the channel suffix, giving each download its own channel.
        int requestCode = (int) System.currentTimeMillis();
        String channelId = "my_channel_" + requestCode;
        task.fileInfo.url = url;
        // path is downloadDir plus an apk_name that already ends in .apk, so extractApkName
        // returns apk_name unchanged and the task's name matches the file onStartCommand checks.
        String fileName = extractApkName(path);
        task.fileInfo.setName(fileName);
        task.fileInfo.dir = downloadDir;
        task.listener = listener;

        String appName = AppInfoUtil.getAppName(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, where a notification posted to an unregistered
        // channel is not shown, so the channel is created before notifying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }
        // If building or posting the notification throws, no record is stored, yet the task still
        // starts. Its callbacks then find no record, and on success the installer is launched
        // directly.
        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            mBuilder.setLargeIcon(AppInfoUtil.toBitmap(AppInfoUtil.getAppIcon(this)));
            if (title == null || title.length() == 0) {
                title = appName;
            }
            mBuilder.setContentTitle(title).setContentText("正在下载,请稍后...").setNumber(0).setAutoCancel(true).setWhen(System.currentTimeMillis());
            notificationManager.notify(requestCode, mBuilder.build());
            // The record ties the builder and notification id to the task, so the listener can
            // update the same notification by URL.
            DownloadRecord record = new DownloadRecord(mBuilder, requestCode, task);
            downloadTasks.put(url, record);
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.start();
    }

    /**
     * Opens the system installer for file in a new task and shows an install-failed toast on any
     * exception.
     */
    private void installApk(Context context, File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getPackageName() + ".FADFileProvider";
                Uri contenturi = FADFileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contenturi, context.getContentResolver().getType(contenturi));
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "安装失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps task callbacks onto the URL's record and notification. Each method looks the record up
     * by file.url, so a task with no stored record updates no notification.
     */
    private class MyDownloadListener implements DownloadListener {
        private MyDownloadListener() {
        }

        @Override
        public void onError(final FileInfo file, final Exception e) {
            e.printStackTrace();

            // Logs the cause's message as well when there is one.
            if (e.getCause() == null) {
                Log.d(tag, "onError()# Message: " + e.getMessage());
            } else {
                Log.d(tag, "onError()# Message: " + e.getMessage() + "\n" + e.getCause().getMessage());
            }
            Toast.makeText(FADDLService.this, "下载失败", Toast.LENGTH_SHORT).show();
            String key = file.url;
            DownloadRecord record = downloadTasks.get(key);
            if (record != null) {
                // Stores the file info only if none was set yet, so a later onStartCommand has a
                // state to switch on.
                if (record.fileInfo == null) {
                    record.fileInfo = file;
                }
                NotificationCompat.Builder mBuilder = record.builder;
                mBuilder.setContentText("下载失败");
                notificationManager.notify(record.notifyId, mBuilder.build());
            }

            if (e instanceof DownloadException) {
                final DownloadException de = (DownloadException) e;
                if (de.errorCode != 0 && 6 != de.errorCode && 8 != de.errorCode && 9 != de.errorCode
                        && 10 != de.errorCode && DownloadException.EXCEPTION_NETWORK_FILE_IO_EXCEPTION == de.errorCode) {
                    Log.d(tag, "onError()# !!!!!! DownloadException.EXCEPTION_NETWORK_FILE_IO_EXCEPTION !!!!!! Message: " + e.getMessage());
                }
            }
        }

        @Override
        public void onProgress(FileInfo file,
                               long size, long speed) {

            int progress = 0;
            // Percent done, for example 512 of 2048 bytes gives 25; it stays 0 while the total
            // length is zero.
            if (file.length != 0) {
                progress = (int) (file.finished * 100 / file.length);
            }
            if (speed != 0) {
                speed = speed / size;
            }
            Log.d(tag, "onProgress()# progress, speed: " + progress + ", " + speed);
            String key = file.url;
            DownloadRecord record = downloadTasks.get(key);
            if (record != null) {
                NotificationCompat.Builder mBuilder = record.builder;
                // The notification bar uses raw byte counts as maximum and current value, for
                // example 2048 and 512, and the percent text comes from formatPercent.
                mBuilder.setProgress((int) file.length, (int) file.finished, false);
                mBuilder.setContentInfo(formatPercent((int) file.finished, (int) file.length));
                notificationManager.notify(record.notifyId, mBuilder.build());
            }
        }

        @Override
        public void onStateChanged(final FileInfo file,
                                   DownloadState state) {
            Log.d(tag, "MyDownloadListener# onStateChanged()# ---------- " + state + " ----------");
            // Each state change replaces the record's fileInfo, which is what onStartCommand's
            // state switch reads.
            DownloadRecord record = downloadTasks.get(file.url);
            if (record != null) {
                record.fileInfo = file;
            }
            switch (state) {
            case STARTED: {
                Toast.makeText(FADDLService.this, "开始下载...", Toast.LENGTH_LONG).show();
            }
            break;
            case STOPPED:
                break;
            // Moves the finished temp file to its final name and builds an install intent for it.
            // Without a record it launches the installer directly. With one it first turns the
            // notification into a tap-to-install entry and vibrates, then launches the installer
            // and cancels that notification.
            case SUCCEED: {
                try {
                    final String apkName = file.name;

                    final Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File file_old = new File(file.dir + apkName);
                    // An older file with the final name is removed first, so the rename has a free
                    // target.
                    if (file_old.exists()) {
                        file_old.delete();
                    }
                    File file_new = new File(file.dir + file.tempName);
                    if (file_new.exists()) {
                        file_new.renameTo(new File(file.dir + apkName));
                        // After a successful rename this finds nothing to delete; if the rename
                        // failed, it removes the temp file and no APK exists at the final name.
                        file_new.delete();
                    }
                    Uri uri = null;
                    String type = "";
                    File install_file = new File(file.dir + apkName);
                    // Same URI choice as installApk: a content URI with read permission from
                    // Android N, a file URI with the extension-based MIME type before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = getPackageName() + ".FADFileProvider";

                        uri = FADFileProvider.getUriForFile(FADDLService.this, authority, install_file);
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        type = getContentResolver().getType(uri);
                    } else {
                        uri = Uri.fromFile(install_file);
                        type = getMimeType(install_file);
                    }
                    it.setDataAndType(uri, type);
                    if (record == null) {
                        try {
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FADDLService.this, "安装失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        NotificationCompat.Builder mBuilder = record.builder;
                        PendingIntent pendingIntent = PendingIntent.getActivity(FADDLService.this, 0, it, 0);
                        mBuilder.setContentText("下载完成,请点击安装").setContentIntent(pendingIntent);
                        notificationManager.notify(record.notifyId, mBuilder.build());
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        assert vibrator != null;
                        vibrator.vibrate(250);
                        startActivity(it);
                        // Cancelled right after the installer is launched, so the tap-to-install
                        // entry is removed as soon as the installer opens.
                        notificationManager.cancel(record.notifyId);

                        Toast.makeText(FADDLService.this, "下载完成", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception on this path, including a failed startActivity with a record
                    // present, is only printed.
                    e.printStackTrace();
                }
            }
            break;
            case FAILED: {
                try {
                    // A failure only updates an existing record's notification, vibrates and
                    // toasts; with no record, nothing is shown here.
                    if (record != null) {
                        NotificationCompat.Builder mBuilder = record.builder;
                        mBuilder.setContentText("下载失败");
                        notificationManager.notify(record.notifyId, mBuilder.build());
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        assert vibrator != null;
                        vibrator.vibrate(250);
                        Toast.makeText(FADDLService.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
            }
            Log.d(tag, "MyDownloadListener# onStateChanged()# fileInfo: " + file);
        }
    }
}
