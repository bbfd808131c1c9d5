package jp.zalvino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Job 8: the engine queues files and polls the download manager while they are fetched. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;
    private String base;
    private IzActivity activity;
    private BgDownloadManager manager;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Sends half of 1000 bytes, then the rest once the test lets it go.
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[500]);
            out.flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.write(new byte[500]);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Host.launch().get();
        manager = ReflectionHelpers.getField(activity, "mBgDlMan");
    }

    @After
    public void tearDown() {
        activity.mtdlFreeList();
        release.countDown();
        server.stop(0);
    }

    private File saved(String path) {
        return new File(activity.getFilesDir(), path);
    }

    private void awaitDone() throws InterruptedException {
        Host.await(() -> activity.mtdlGetLeftFiles() == 0 && activity.mtdlWaitRunning() == 0);
    }

    @Test
    public void fetchesAndSavesQueuedFiles() throws Exception {
        // the list is built before the new manager's loop is up
        activity.mtdlInit();
        activity.mtdlBuildList(3);
        for (int i = 0; i < 3; i++) {
            String path = "/file/f" + i;
            activity.mtdlAddDownload(i, base + path, "f" + i, 0, path.length());
        }
        assertEquals(3, activity.mtdlGetLeftFiles());
        awaitDone();
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(("/file/f" + i).getBytes("UTF-8"), Files.readAllBytes(saved("f" + i).toPath()));
        }
        Host.await(() -> activity.mtdlGetLeftPercentf() == 0f);
        assertEquals(0, activity.mtdlErrorCheck());
    }

    @Test
    public void failuresEndFailedAndAreCountedPastEight() throws Exception {
        activity.mtdlBuildList(3);
        activity.mtdlAddDownload(0, base + "/missing", "gone", 0, 10);
        activity.mtdlAddDownload(1, base + "/file/ok", "ok", 0, 8);
        // fetched, but its folder does not exist
        activity.mtdlAddDownload(2, base + "/file/ok", "nofolder/ok", 0, 8);
        awaitDone();
        assertTrue(manager.slots[0].failed);
        assertTrue(manager.slots[2].failed);
        assertFalse(saved("gone").exists());
        assertTrue(saved("ok").exists());
        // checkErrors reports failures only when more than eight entries failed
        assertEquals(0, activity.mtdlErrorCheck());

        activity.mtdlBuildList(9);
        for (int i = 0; i < 9; i++) {
            activity.mtdlAddDownload(i, base + "/missing", "gone" + i, 0, 10);
        }
        awaitDone();
        Host.await(() -> manager.slots[8].completed);
        assertEquals(9, activity.mtdlErrorCheck());
    }

    @Test
    public void estimateIsBytesLeftOverMeanRate() throws Exception {
        activity.mtdlBuildList(1);
        activity.mtdlAddDownload(0, base + "/slow", "slow", 0, 1000);
        assertEquals(-1f, activity.mdtlGetEstimatedSeconds(), 0f);
        Host.await(() -> manager.slots[0].progress == 0.5f);

        // 500 bytes in 0.6 s: 500 bytes left at that rate take 0.6 s more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Host.await(() -> activity.mdtlGetEstimatedSeconds() >= 0);
        assertEquals(0.6f, activity.mdtlGetEstimatedSeconds(), 0.001f);
        assertEquals(0.5f, activity.mtdlGetLeftPercentf(), 0f);

        release.countDown();
        awaitDone();
        assertEquals(1000, saved("slow").length());
    }
}
