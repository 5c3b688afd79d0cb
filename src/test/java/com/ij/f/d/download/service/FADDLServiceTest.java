/*
 * Runs the APK download service under Robolectric against a local HTTP server. One path streams
 * half of a 20000-byte payload and then blocks on a latch until the test releases the rest.
 * Another answers 404 and counts its requests. Tests start the service with a URL and name, step
 * the main looper while the download thread works, and read the posted notification, toasts and
 * started activities.
 */
package com.ij.f.d.download.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FADDLServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Served payload. Its length fixes both the expected progress maximum and the half point of
     * 10000 bytes.
     */
    private final byte[] apk = new byte[20000];
    /**
     * Released once by a test to let the server send the second half. Each test gets a fresh
     * latch.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    /**
     * Counts hits on the 404 path, so a retry can be seen as a second request.
     */
    private final AtomicInteger missingRequests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it found first; each test has its own storage folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Each byte is its index wrapped to a byte, so index 300 holds 44. A lost or shifted byte
        // then fails the array comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which startService reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // serves half of the file, waits for the test, then the rest
        server.createContext("/files/demo.apk", exchange -> {
            // The declared length of 20000 becomes the progress maximum the notification shows.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream body = exchange.getResponseBody();
            body.write(apk, 0, apk.length / 2);
            // Flushing pushes the first 10000 bytes out, so the client can report that progress
            // while the handler waits.
            body.flush();
            try {
                // The timeout lets the handler finish on its own after 10 seconds if no test
                // releases it. The await result is ignored.
                secondHalf.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            body.write(apk, apk.length / 2, apk.length / 2);
            exchange.close();
        });
        server.createContext("/files/missing.apk", exchange -> {
            missingRequests.incrementAndGet();
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases a handler still waiting on the latch before the server stops.
        secondHalf.countDown();
        server.stop(0);
    }

    private ServiceController<FADDLService> startService(String path) {
        Intent intent = new Intent(app, FADDLService.class)
                .putExtra("apk_url", "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .putExtra("apk_name", "Demo");
        // The flags are 0 and the start id is 1; later starts pass a higher id.
        return Robolectric.buildService(FADDLService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until the condition holds, while the download thread works. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At the 10-second deadline the loop returns even if the condition is false, leaving the
        // caller's assertion to fail.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            // Gives the download thread time between looper runs.
            Thread.sleep(10);
        }
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification and needs at least one to exist.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void downloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        startService("/files/demo.apk");
        // Progress can stop at 10000 only because the server holds back the second half.
        idleUntil(() -> notification().extras.getInt(Notification.EXTRA_PROGRESS) == apk.length / 2);
        assertEquals(apk.length / 2, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(apk.length, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Demo", notification().extras.getString(Notification.EXTRA_TITLE));

        secondHalf.countDown();
        // A one-slot array lets the lambda store the intent. getNextStartedActivity removes it
        // from the queue, so it must be kept when read.
        Intent[] installer = new Intent[1];
        idleUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(installer[0]);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("content", installer[0].getData().getScheme());
        // The installer gets a content URI from this FileProvider authority rather than a file
        // path.
        assertEquals("com.calvoria.ad.FADFileProvider", installer[0].getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // With no external storage mounted, the finished file lands in the internal files folder.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "FADDOWNLOAD/demo.apk").toPath()));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileLeftInTheSharedFolderIsNotInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Plants a 3-byte file under the same name in the shared external folder before any
        // download.
        File planted = new File(Environment.getExternalStorageDirectory(), "FADDOWNLOAD/demo.apk");
        planted.getParentFile().mkdirs();
        Files.write(planted.toPath(), new byte[]{1, 2, 3});
        startService("/files/demo.apk");
        // Straight after the start, the planted file does not open an installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        secondHalf.countDown();
        Intent[] installer = new Intent[1];
        idleUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(installer[0]);
        // The download goes to the app's own external files folder and holds the served bytes, not
        // the planted ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalFilesDir(null), "FADDOWNLOAD/demo.apk").toPath()));
    }

    @Test
    public void aStickyRestartWithoutAnIntentStartsNothing() {
        // Calls onStartCommand with a null intent, as a sticky restart would, and expects no
        // exception and no activity.
        Robolectric.buildService(FADDLService.class).create().get().onStartCommand(null, 0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadShowsTheFailureAndIsRetriedOnTheNextStart() throws Exception {
        ServiceController<FADDLService> service = startService("/files/missing.apk");
        idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // The notification text shows the same failure text as the toast.
        assertEquals("下载失败", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second start with id 2 on the same service must request the missing file again.
        service.startCommand(0, 2);
        idleUntil(() -> missingRequests.get() == 2);
        assertEquals(2, missingRequests.get());
    }
}
