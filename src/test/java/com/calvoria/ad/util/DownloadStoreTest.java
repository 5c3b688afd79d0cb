package com.calvoria.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import mediastore.DownloadsProvider;

@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        DownloadStore.init(app);
    }

    @Test
    public void aWrittenTextReadsBack() throws Exception {
        DownloadStore.writeSignedAsync("cfg", "id.txt", "device 设备 42", new DownloadStore.NegateTransform());
        TaskExecutor.getExecutor().submit(() -> { }).get();
        assertEquals("device 设备 42", DownloadStore.readText("cfg", "id.txt", new DownloadStore.NegateTransform()));
        // a second file in the same folder, written a second later, is written too
        Thread.sleep(1200);
        DownloadStore.writeSignedAsync("cfg", "other.txt", "gamma 丙 3", new DownloadStore.NegateTransform());
        TaskExecutor.getExecutor().submit(() -> { }).get();
        assertEquals("gamma 丙 3", DownloadStore.readText("cfg", "other.txt", new DownloadStore.NegateTransform()));
    }

    @Test
    public void aStampOutOfToleranceReadsAsNull() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.BUCKET_DISPLAY_NAME, "cfg");
        values.put(MediaStore.Downloads.DISPLAY_NAME, "old.txt");
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // the file is written now, its stamp says more than 3000 s ago
            out.write(("device#" + (System.currentTimeMillis() / 1000 - 4000)).getBytes(StandardCharsets.UTF_8));
        }
        assertNull(DownloadStore.readText("cfg", "old.txt", null));
    }
}
