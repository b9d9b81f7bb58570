/*
 * Runs DownloadManager against a JDK HttpServer that serves a fixed 64 KiB body only as byte
 * ranges, answering each with 206 and a Content-Range header. Bounded ranges send their first 8
 * KiB and then block on a latch, so the test can pause mid-part, release the server and submit
 * again. The handler logs every Range it receives, and Events listeners record the callbacks. From
 * these the test checks that the resumed run asked for exactly the bytes not yet stored, and that
 * the file matches the body.
 */
package com.nortetia.roav.download;

import android.app.Application;

import com.nortetia.roav.download.error.DownloadException;
import com.nortetia.roav.stubs.AppServer;
import com.nortetia.roav.testing.MainLooper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * M1: a two-part ranged download from a server on 127.0.0.1, paused and resumed from the progress the
 * module stored; a second submit of the running url is ignored; a missing file fails with 2048.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @BeforeClass
    public static void startServer() {
        AppServer.start(); // before the app's classes load, as every test does
    }

    /**
     * Filled from a fixed seed, so every run serves the same bytes and a misplaced range shows up
     * as a content mismatch.
     */
    private final byte[] body = new byte[64 * 1024];
    /**
     * Counted down once, either by the test after pausing or by stop(), which also frees any
     * handler still waiting.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public DownloadManagerTest() throws IOException {
        new Random(7).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets both parts' handlers block on the gate at once; without an executor
        // the server handles exchanges on a single thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/fw.bin", exchange -> {
            // substring(6) drops the "bytes=" prefix, leaving text such as "0-32767" or "40000-".
            String range = exchange.getRequestHeaders().getFirst("Range").substring(6);
            ranges.add(range);
            int start = Integer.parseInt(range.split("-")[0]);
            // An open range such as "40000-" runs to the last byte, 65535.
            int end = range.endsWith("-") ? body.length - 1 : Integer.parseInt(range.split("-")[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            // The length counts both ends of the range, so 0-32767 gives 32768.
            exchange.sendResponseHeaders(206, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Bounded ranges send at most their first 8192 bytes before waiting (0-32767 sends
                // 0 to 8191); open ranges send everything at once.
                int held = range.endsWith("-") ? end + 1 : Math.min(start + 8192, end + 1);
                out.write(body, start, held - start);
                out.flush();
                gate.await(10, TimeUnit.SECONDS); // the first parts stall here until the test paused them
                // Sends the rest once the gate opens; after a pause the client may have hung up,
                // which ends in the catch.
                out.write(body, held, end + 1 - held);
            } catch (IOException | InterruptedException ignored) {
                // the client hung up
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Opens the gate in case the test failed before doing so, so no handler thread stays
        // blocked for ten seconds.
        gate.countDown();
        server.stop(0);
    }

    private static class Events implements DownloadListener {
        final List<String> seen = new CopyOnWriteArrayList<>();
        long progress;
        /**
         * -1 means onResumable never ran; otherwise this is the downloaded count the module
         * reported as stored.
         */
        long stored = -1;

        public void onStart(String key) { seen.add("start"); }
        public void onSuccess(String key, String path) { seen.add("success " + path); }
        public void onError(String key, DownloadException e) { seen.add("error " + e.getCode()); }
        public void onResumable(String key, long downloaded, long total, boolean ranges) { stored = downloaded; }
        public void onProgress(String key, long downloaded, long total, int percents) { progress = downloaded; }
        public void onPause(String key) { seen.add("pause"); }
        public void onCancel(String key) { seen.add("cancel"); }
        public void onConnecting(String key) { }

        String last() {
            return seen.isEmpty() ? "" : seen.get(seen.size() - 1);
        }
    }

    @Test
    public void pausedDownloadResumesFromStoredProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.initialize(app);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
        DownloadRequest request = new DownloadRequest.Builder().setUrl(url).setDirectory(app.getCacheDir().getPath())
                .setThreadCount(2).build();
        // The file name is expected to come from the url's last path segment.
        assertEquals("fw.bin", request.getFileName());

        Events first = new Events();
        Events duplicate = new Events();
        downloads.submit(request, first);
        // Waits until bytes have arrived, meaning the parts are held inside their first 8 KiB,
        // before submitting a duplicate and pausing.
        MainLooper.idleUntil(() -> first.progress > 0);
        // Submitting the running url again must return the url while attaching nothing to
        // duplicate, which is checked at the end.
        assertEquals(url, downloads.submit(request, duplicate));
        downloads.pause(url);
        // Opening the gate only after pause means the parts cannot finish on their own before the
        // pause takes effect.
        gate.countDown();
        MainLooper.idleUntil(() -> first.last().equals("pause"));

        Events resumed = new Events();
        // Clears the first run's ranges so that only the resumed run's requests are summed.
        ranges.clear();
        downloads.submit(request, resumed);
        MainLooper.idleUntil(() -> resumed.last().startsWith("success") || resumed.last().startsWith("error"));
        // The stored progress must be partial, above 0 and below 65536.
        assertTrue(resumed.stored > 0 && resumed.stored < body.length);
        long requested = 0;
        for (String range : ranges) {
            String[] ends = range.split("-");
            // An open range adds 0, so the equality below can hold only if the resumed parts ask
            // for bounded ranges.
            requested += ends.length == 2 ? Long.parseLong(ends[1]) - Long.parseLong(ends[0]) + 1 : 0;
        }
        // Bytes requested on resume must equal exactly what was missing: with 20000 stored, that
        // is 45536, and anything more means stored data was fetched again.
        assertEquals(ranges.toString(), body.length - resumed.stored, requested);
        assertEquals("success " + request.getFilePath(), resumed.last());
        // A byte-for-byte match shows the resumed parts were written at the right offsets.
        assertArrayEquals(body, Files.readAllBytes(new File(request.getFilePath()).toPath()));
        // The duplicate listener must have received no callbacks at all.
        assertTrue(duplicate.seen.isEmpty());

        Events missing = new Events();
        // The server has no handler for none.bin, so it answers 404, and the module is expected to
        // report code 2048.
        downloads.submit(new DownloadRequest.Builder().setUrl(url.replace("fw.bin", "none.bin"))
                .setDirectory(app.getCacheDir().getPath()).build(), missing);
        MainLooper.idleUntil(() -> missing.last().startsWith("error"));
        assertEquals("error 2048", missing.last());
    }
}
