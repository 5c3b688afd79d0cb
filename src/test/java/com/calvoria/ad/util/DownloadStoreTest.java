/*
 * Tests DownloadStore against Robolectric's MediaStore, backed by DownloadsProvider. It covers
 * round trips through writeSignedAsync and readText, and reads of files put straight into the cfg
 * folder as text#seconds. For those files, the part after the last # is a Unix time in seconds and
 * the text before it is what readText returns.
 */
package com.calvoria.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import mediastore.DownloadsProvider;

@RunWith(RobolectricTestRunner.class)
public class DownloadStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage must report mounted, and the provider must be registered, before init runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under MediaStore's authority, so the resolver's MediaStore.Downloads calls
        // reach DownloadsProvider.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        DownloadStore.init(app);
    }

    @Test
    public void aWrittenTextReadsBack() throws Exception {
        DownloadStore.writeSignedAsync("cfg", "id.txt", "device 设备 42", new DownloadStore.NegateTransform());
        // Waiting on an empty task queued after the write lets the write finish before the read.
        TaskExecutor.getExecutor().submit(() -> { }).get();
        assertEquals("device 设备 42", DownloadStore.readText("cfg", "id.txt", new DownloadStore.NegateTransform()));
        // a second file in the same folder, written a second later, is written too
        Thread.sleep(1200);
        DownloadStore.writeSignedAsync("cfg", "other.txt", "gamma 丙 3", new DownloadStore.NegateTransform());
        TaskExecutor.getExecutor().submit(() -> { }).get();
        assertEquals("gamma 丙 3", DownloadStore.readText("cfg", "other.txt", new DownloadStore.NegateTransform()));
    }

    @Test
    public void aLongTextReadsBackWhole() throws Exception {
        // 1500 bytes: a character straddles the first 1024-byte chunk
        String text = "设备".repeat(250);
        DownloadStore.writeSignedAsync("cfg", "long.txt", text, new DownloadStore.NegateTransform());
        TaskExecutor.getExecutor().submit(() -> { }).get();
        assertEquals(text, DownloadStore.readText("cfg", "long.txt", new DownloadStore.NegateTransform()));
        // below Q the file is read from the Downloads folder
        File downloads = ReflectionHelpers.getStaticField(DownloadStore.class, "downloadDir");
        File file = new File(downloads, DownloadStore.subDir + "cfg/long.txt");
        file.getParentFile().mkdirs();
        // Runs the legacy writer directly on this thread, so the file exists before readFileText
        // runs.
        new LegacyWriteTask(file, "cfg", "long.txt", null, text).run();
        assertEquals(text, DownloadStore.readFileText("cfg", "long.txt", null, true));
    }

    @Test
    public void theNewestOfTwoMatchingCopiesIsRead() throws Exception {
        store("id.txt", "old#" + System.currentTimeMillis() / 1000);
        // The two writes are more than a second apart, so the copies carry different seconds
        // stamps under the same name in cfg.
        Thread.sleep(1100);
        store("id.txt", "new#" + System.currentTimeMillis() / 1000);
        assertEquals("new", DownloadStore.readText("cfg", "id.txt", null));
    }

    @Test
    public void aReadClosesTheFileItOpens() throws Exception {
        store("id.txt", "device#" + System.currentTimeMillis() / 1000);
        // One read happens before counting, so anything opened once and kept is already in the
        // baseline.
        DownloadStore.readText("cfg", "id.txt", null);
        // /proc/self/fd lists this process's open descriptors, so this test needs a Linux host.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals("device", DownloadStore.readText("cfg", "id.txt", null));
        }
        // 20 reads that each leaked a stream would leave 20 more open; allow for the JVM's own
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void aTextWithTheSeparatorReadsBack() throws Exception {
        store("tag.txt", "a#b#" + System.currentTimeMillis() / 1000);
        // Only the last # splits off the stamp; earlier ones stay in the text.
        assertEquals("a#b", DownloadStore.readText("cfg", "tag.txt", null));
    }

    @Test
    public void aStampOutOfToleranceReadsAsNull() throws Exception {
        // the file is written now, its stamp says more than 3000 s ago
        store("old.txt", "device#" + (System.currentTimeMillis() / 1000 - 4000));
        assertNull(DownloadStore.readText("cfg", "old.txt", null));
    }

    /** Writes a file into folder cfg as another writer would, straight through MediaStore. */
    private void store(String name, String text) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        // BUCKET_DISPLAY_NAME cfg and DISPLAY_NAME name put the row where readText("cfg", name)
        // finds it.
        values.put(MediaStore.Downloads.BUCKET_DISPLAY_NAME, "cfg");
        values.put(MediaStore.Downloads.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // The bytes are plain UTF-8 with no transform, which is why the tests read them with a
            // null transform.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
