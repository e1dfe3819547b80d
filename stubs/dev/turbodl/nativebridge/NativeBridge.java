package dev.turbodl.nativebridge;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the TurboDL native engine, in Java: each task is one plain HTTP GET into its destination on a
 * thread of its own (no segments, no resume). Counters of a snapshot: [2] state, [4] bytes received, [5] bytes
 * flushed to disk, [7] total length (-1 while unknown), [11] HTTP status. States: 0 queued, 2 running,
 * 4 paused, 6 done, 7 failed; 6 and above are finished.
 */
public final class NativeBridge {
    public static final int QUEUED = 0, RUNNING = 2, PAUSED = 4, DONE = 6, FAILED = 7;

    private static final AtomicLong nextId = new AtomicLong();
    private static final Map<Long, Map<Long, Task>> engines = new ConcurrentHashMap<>();

    /** The real engine loads its packaged native library here; this one has none. */
    public static void loadPackaged() {
    }

    /**
     * Only a new handle comes of this here: the work directory, worker count, queue, buffer size
     * and flags are not kept.
     */
    public static long nCreate(byte[] workDir, int workers, int queue, long bufferBytes, int flags) {
        long handle = nextId.incrementAndGet();
        engines.put(handle, new ConcurrentHashMap<>());
        return handle;
    }

    /**
     * This stub uses only the URL, destination, headers and the two timeouts; the checksum,
     * connection count, retries and the other arguments are ignored.
     */
    public static long nSubmit(long handle, byte[] url, byte[] destination, byte[] key, byte[] checksum,
            byte[][] headerNames, byte[][] headerValues, int connections, long window, int connectTimeoutMs,
            int readTimeoutMs, byte[][] options, int flags, int retries, int queue, byte[] extra) {
        Task task = new Task(text(url), text(destination), connectTimeoutMs, readTimeoutMs);
        for (int i = 0; i < headerNames.length; i++) {
            task.headers.put(text(headerNames[i]), text(headerValues[i]));
        }
        long id = nextId.incrementAndGet();
        engine(handle).put(id, task);
        new Thread(task, "turbodl-" + id).start();
        return id;
    }

    /** Events are applied as they happen, so there is nothing to poll. */
    public static int nPoll(long handle, int max) {
        return 0;
    }

    public static NativeSnapshot nQuery(long handle, long id) {
        Task task = task(handle, id);
        synchronized (task) {
            return new NativeSnapshot(task.counters.clone(), task.message);
        }
    }

    /** Operation 1 pauses: the transfer stops and the task stays at what it has. */
    public static void nControl(long handle, long id, int operation) {
        // Any operation value pauses here, not only 1, and a paused task never runs again: the
        // download loop stops on any state but running, and run starts only from queued.
        Task task = task(handle, id);
        synchronized (task) {
            if (task.counters[2] >= DONE) throw new IllegalStateException("task " + id + " has finished");
            task.counters[2] = PAUSED;
            task.message = "paused";
        }
    }

    public static void nForget(long handle, long id) {
        Task task = engine(handle).remove(id);
        if (task != null) {
            synchronized (task) {
                if (task.counters[2] < DONE) task.counters[2] = PAUSED;
            }
        }
    }

    private static Map<Long, Task> engine(long handle) {
        Map<Long, Task> engine = engines.get(handle);
        if (engine == null) throw new IllegalArgumentException("unknown engine " + handle);
        return engine;
    }

    private static Task task(long handle, long id) {
        Task task = engine(handle).get(id);
        if (task == null) throw new IllegalArgumentException("unknown task " + id);
        return task;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static final class Task implements Runnable {
        final String url, destination;
        final int connectTimeoutMs, readTimeoutMs;
        final Map<String, String> headers = new ConcurrentHashMap<>();
        final long[] counters = new long[12];
        String message = "queued";

        Task(String url, String destination, int connectTimeoutMs, int readTimeoutMs) {
            this.url = url;
            this.destination = destination;
            this.connectTimeoutMs = connectTimeoutMs;
            this.readTimeoutMs = readTimeoutMs;
            counters[7] = -1;
        }

        private synchronized boolean move(int from, int to, String text) {
            if (counters[2] != from) return false;
            counters[2] = to;
            message = text;
            return true;
        }

        @Override
        public void run() {
            if (!move(QUEUED, RUNNING, "running")) return;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = connection.getResponseCode();
                synchronized (this) {
                    counters[11] = status;
                    counters[7] = connection.getContentLengthLong();
                }
                if (status / 100 != 2) throw new IllegalStateException("HTTP " + status);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[16384];
                    for (int read; (read = in.read(buffer)) >= 0; ) {
                        synchronized (this) {
                            if (counters[2] != RUNNING) return;
                            out.write(buffer, 0, read);
                            out.flush();
                            counters[4] += read;
                            counters[5] = counters[4];
                        }
                    }
                }
                move(RUNNING, DONE, "done");
            } catch (Exception e) {
                move(RUNNING, FAILED, String.valueOf(e.getMessage()));
            }
        }
    }
}
