/*
 * The worker thread never calls the listener itself. It posts MSG_STATE, MSG_PROGRESS and
 * MSG_ERROR to a handler on the main looper, and TaskHandler writes each reported state into
 * fileInfo and calls the listener. fileInfo.url, dir and tempName must be set before start().
 */
package com.ij.f.d.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ij.f.d.download.a.FileInfo;
import com.ij.f.d.download.c.DownloadState;
import com.ij.f.d.download.d.DownloadException;
import com.ij.f.d.download.e.DownloadListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads fileInfo.url into fileInfo.dir + fileInfo.tempName on a worker thread and reports to
 * listener on the main thread. Setting fileInfo.state to STOPPED stops the worker; MSG_STOP on
 * handler stops a task that has ended; start() runs it again from the beginning.
 */
public class DownloadTask {
    private static final int MSG_STATE = 0;
    private static final int MSG_PROGRESS = 1;
    /**
     * Public so that a caller can send it to handler, which marks the task STOPPED and tells the
     * listener without involving the worker.
     */
    public static final int MSG_STOP = 2;
    private static final int MSG_ERROR = 3;
    /**
     * Applies to the connect and to each read separately.
     */
    private static final int TIMEOUT_MS = 30000;

    public final FileInfo fileInfo = new FileInfo();
    /** read at each callback, so that setting it to null silences the task */
    public DownloadListener listener;
    public final Handler handler;

    public DownloadTask(Context context) {
        // Bound to the main looper, so every listener call made from a message runs on the main
        // thread, whichever thread built the task.
        handler = new TaskHandler(this, context.getMainLooper());
    }

    public void start() {
        fileInfo.state = DownloadState.STARTED;
        // finished restarts at 0 and the file below is opened without append, so a second start()
        // rewrites the temp file from byte 0.
        fileInfo.finished = 0;
        if (listener != null) {
            listener.onStateChanged(fileInfo, DownloadState.STARTED);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(fileInfo.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // This is -1 when the server sends no length or the length exceeds an int, which turns
            // off progress reports for this run.
            fileInfo.length = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(new File(fileInfo.dir + fileInfo.tempName));
            long startTime = SystemClock.elapsedRealtime();
            long percent = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                // The stop flag is seen only after a read returns, so a stalled read can hold back
                // the stop for up to TIMEOUT_MS. The bytes of that last read are not written.
                if (fileInfo.state == DownloadState.STOPPED) {
                    handler.obtainMessage(MSG_STATE, DownloadState.STOPPED).sendToTarget();
                    return;
                }
                output.write(buffer, 0, len);
                fileInfo.finished += len;
                // at most one report per percent
                if (fileInfo.length > 0 && fileInfo.finished * 100 / fileInfo.length != percent) {
                    // For example, with length 200000 and finished 4096, 4096*100/200000 = 2, so
                    // percent 2 is reported once. Speed is in bytes per second, and elapsed is
                    // floored at 1 ms so it never divides by zero.
                    percent = fileInfo.finished * 100 / fileInfo.length;
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                    handler.obtainMessage(MSG_PROGRESS, new long[]{fileInfo.finished, fileInfo.finished * 1000 / elapsed}).sendToTarget();
                }
            }
            // Closed here so that a failed flush goes to MSG_ERROR instead of SUCCEED; setting it
            // to null keeps finally from closing it twice.
            output.close();
            output = null;
            handler.obtainMessage(MSG_STATE, DownloadState.SUCCEED).sendToTarget();
        } catch (Exception e) {
            // Every failure, from a bad URL to a missing dir, is sent with code 11, and the
            // handler then sets FAILED.
            handler.obtainMessage(MSG_ERROR, new DownloadException(DownloadException.EXCEPTION_NETWORK_FILE_IO_EXCEPTION, e)).sendToTarget();
        } finally {
            close(input);
            close(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final class TaskHandler extends Handler {
        private DownloadTask outer;

        TaskHandler(DownloadTask task, Looper looper) {
            super(looper);
            this.outer = task;
        }

        @Override
        public void handleMessage(Message msg) {
            FileInfo file = outer.fileInfo;
            DownloadState state;
            switch (msg.what) {
            // Progress leaves the state unchanged and gives no state callback.
            case MSG_PROGRESS:
                if (outer.listener != null) {
                    long[] values = (long[]) msg.obj;
                    outer.listener.onProgress(file, values[0], values[1]);
                }
                return;
            // onError runs before the state becomes FAILED and before onStateChanged(FAILED).
            case MSG_ERROR:
                if (outer.listener != null) {
                    outer.listener.onError(file, (Exception) msg.obj);
                }
                state = DownloadState.FAILED;
                break;
            case MSG_STOP:
                state = DownloadState.STOPPED;
                break;
            // MSG_STATE carries the state itself as obj.
            default:
                state = (DownloadState) msg.obj;
                break;
            }
            file.state = state;
            if (outer.listener != null) {
                outer.listener.onStateChanged(file, state);
            }
        }
    }
}
