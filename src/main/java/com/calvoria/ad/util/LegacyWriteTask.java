package com.calvoria.ad.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The signed write below Q: appends a millisecond stamp and sets the file's lastModified to it,
 * which readFileText checks. Skipped when a copy with a valid stamp already exists. Exceptions
 * are only printed so that the executor thread keeps running.
 */
final class LegacyWriteTask implements Runnable {
    private File file;
    private String dir;
    private String name;
    private DownloadStore.ByteTransform transform;
    private String text;

    LegacyWriteTask(File file, String dir, String name, DownloadStore.ByteTransform transform, String text) {
        super();
        this.file = file;
        this.dir = dir;
        this.name = name;
        this.transform = transform;
        this.text = text;
    }

    @Override
    public final void run() {
        // A non-empty read with the stamp check on means a valid copy is already there, so nothing
        // is written.
        if (!TextUtils.isEmpty(DownloadStore.readFileText(dir, name, transform, true))) {
            return;
        }
        // Holding DownloadStore.class keeps this write from interleaving with the other writes
        // made under the same lock.
        synchronized (DownloadStore.class) {
            long time = System.currentTimeMillis();
            OutputStream outputStream = null;
            try {
                // false truncates, so an old copy is replaced and never appended to.
                outputStream = new FileOutputStream(file, false);
                // The stamp after "#" must equal the lastModified set below, e.g. text "abc" at
                // time 1234 becomes "abc#1234".
                byte[] bytes = (text + "#" + time).getBytes("utf-8");
                if (transform != null) {
                    // The bytes written are whatever onWrite leaves in the array.
                    transform.onWrite(bytes, 0, bytes.length);
                }
                outputStream.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DownloadStore.closeQuietly(outputStream);
                // This runs in finally, so the file's time is set even when the write threw.
                file.setLastModified(time);
            }
        }
    }
}
