/*
 * Tests the turbodl channel against a loopback HTTP server. Each request returns "body of <path>",
 * and the server records whether any request carried a Range header. Downloads start through the
 * channel, then snapshot polls their state and byte count and can pause them. The /slow path keeps
 * its response open until the release latch opens. stopServer opens the latch and stops the server
 * after each test.
 */
package com.norsavel.flutter_norsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TurboDlChannelTest {
    private final DartSide dart = new DartSide();
    private final HttpServer server = server();
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Holds the path of the last request that carried a Range header, and stays "none" if no
     * request did.
     */
    private volatile String rangeSeen = "none";

    private HttpServer server() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (exchange.getRequestHeaders().getFirst("Range") != null) rangeSeen = path;
                byte[] body = ("body of " + path).getBytes();
                // A length of 0 makes /slow a chunked response with no fixed end. Every other path
                // sends a fixed length.
                exchange.sendResponseHeaders(200, path.equals("/slow") ? 0 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                    out.flush();
                    // The body is flushed before blocking, so the client can count bytes while the
                    // response stays open.
                    if (path.equals("/slow")) release.await();
                } catch (InterruptedException ignored) {
                }
            });
            http.start();
            return http;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        // The latch is released before stopping, so a handler still blocked on /slow can return.
        release.countDown();
        server.stop(0);
    }

    private Map<String, Object> download(String path, Map<String, String> headers) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        // The destination is named after the path inside the activity's cache directory, and the
        // path also serves as the key.
        args.put("destination", new File(dart.activity.getCacheDir(), path.substring(1)).getPath());
        args.put("key", path);
        args.put("connections", 4);
        // 1L << 20 makes the window 1 MiB.
        args.put("window", 1L << 20);
        args.put("headers", headers);
        // The returned map gains the id from start, so later steps can read both the id and the
        // destination.
        args.put("id", dart.call(DartSide.TURBODL, "start", args).value);
        return args;
    }

    private Map snapshot(Object id, boolean pause) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put("pause", pause);
        return (Map) dart.call(DartSide.TURBODL, "snapshot", args).value;
    }

    private Map untilFinished(Object id) throws Exception {
        for (int i = 0; i < 500; i++) {
            Map snapshot = snapshot(id, false);
            // A state of 6 or more ends polling. The loop allows at most 500 rounds of 10 ms
            // sleeps plus the call time.
            if ((int) snapshot.get("state") >= 6) return snapshot;
            Thread.sleep(10);
        }
        throw new AssertionError("download did not finish");
    }

    @Test
    public void downloadsWithoutRangeHeadersAndForgets() throws Exception {
        assertEquals(true, dart.call(DartSide.TURBODL, "available", null).value);
        Map<String, String> headers = new HashMap<>();
        // The caller's Range header must be dropped, since the server checks that it never sees
        // one.
        headers.put("Range", "bytes=5-");
        headers.put("X-Token", "t");
        Map<String, Object> first = download("/a.txt", headers);
        Map<String, Object> second = download("/b.txt", null);
        for (Map<String, Object> args : new Map[]{first, second}) {
            Map done = untilFinished(args.get("id"));
            String expected = "body of /" + new File((String) args.get("destination")).getName();
            assertEquals(6, done.get("state"));
            assertEquals(200, done.get("httpStatus"));
            // For /a.txt the expected body "body of /a.txt" is 14 bytes, and the byte count must
            // match it exactly.
            assertEquals((long) expected.length(), done.get("bytes"));
            assertEquals(expected, new String(Files.readAllBytes(new File((String) args.get("destination")).toPath())));
        }
        assertEquals("none", rangeSeen);
        Map<String, Object> forget = new HashMap<>();
        forget.put("id", first.get("id"));
        DartSide.Reply forgotten = dart.call(DartSide.TURBODL, "forget", forget);
        assertTrue(forgotten.done && forgotten.code == null);
        assertNull(forgotten.value);
        // Once forgotten, the id is unknown, so snapshot fails with a channel error.
        assertEquals("TURBODL_ERROR", dart.call(DartSide.TURBODL, "snapshot", forget).code);
    }

    @Test
    public void snapshotWithPausePausesARunningDownload() throws Exception {
        Object id = download("/slow", null).get("id");
        while ((long) snapshot(id, false).get("bytes") == 0L) Thread.sleep(10);
        // Waits until at least one byte has arrived, then pauses with a snapshot whose pause flag
        // is true.
        snapshot(id, true);
        assertEquals(4, snapshot(id, false).get("state"));
        // Releasing the response lets it end, but after 100 ms the download must still report
        // state 4 with all 13 bytes of "body of /slow".
        release.countDown();
        Thread.sleep(100);
        Map paused = snapshot(id, false);
        assertEquals(4, paused.get("state"));
        assertEquals((long) "body of /slow".length(), paused.get("bytes"));
    }

    @Test
    public void missingArgumentsAndUnknownMethods() throws Exception {
        DartSide.Reply reply = dart.call(DartSide.TURBODL, "start", new HashMap<>());
        assertEquals("TURBODL_ERROR", reply.code);
        // A start with an empty map fails with this exact message.
        assertEquals("Required value was null.", reply.message);
        assertTrue(dart.call(DartSide.TURBODL, "resume", null).notImplemented);
    }
}
