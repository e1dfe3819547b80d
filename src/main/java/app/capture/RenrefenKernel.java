/*
 * Manages a native download kernel. installFromAar copies the ABI-matching libgojni.so into app
 * storage, and start loads it once per process and starts it with a JSON config. request sends
 * REST calls through Libgopeed and blocks for a JSON reply, which toValue turns into Maps and
 * Lists. The static running flag and loaded path are shared by start, stop and status, and start
 * and stop are synchronized on the singleton.
 */
package app.capture;

import android.content.Context;
import android.os.Build;

import com.renrefen.libgopeed.Libgopeed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/** Renrefen（Go 下载内核）：从 AAR 安装、加载、启停，并通过 Libgopeed 发送 REST 请求。 */
public final class RenrefenKernel {
    public static final RenrefenKernel INSTANCE = new RenrefenKernel();

    /** Whether Libgopeed.start has run since the last stop. */
    public static volatile boolean running;
    /** Path of the kernel library loaded into this process, or null. */
    public static volatile String loadedKernel;

    /** Requests waiting for the kernel's answer, by callback id. */
    public static final ConcurrentHashMap<Long, CompletableFuture<String>> answers = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first request uses callback id 1.
     */
    private static final AtomicLong nextCallback = new AtomicLong();
    private static final JsResultHelper listener = new JsResultHelper();

    public static File kernelFile(Context context) {
        return new File(context.getFilesDir(), "renrefen/libgojni.so");
    }

    /** Copies jni/<abi>/libgojni.so of the first supported ABI out of the AAR; returns the bytes copied. */
    public final long installFromAar(Context context, File aar) throws Exception {
        try (ZipFile zip = new ZipFile(aar)) {
            // SUPPORTED_ABIS is ordered by preference, so the first ABI with a library in the AAR
            // wins. For example, a device listing arm64-v8a before armeabi-v7a copies the
            // arm64-v8a build when both exist.
            for (String abi : Build.SUPPORTED_ABIS) {
                ZipEntry entry = zip.getEntry("jni/" + abi + "/libgojni.so");
                if (entry == null) {
                    continue;
                }
                File target = kernelFile(context);
                // Creates the directory on first install; FileOutputStream then overwrites any
                // earlier copy.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    // transferTo returns the number of bytes copied, which becomes the method's
                    // result.
                    return in.transferTo(out);
                }
            }
        }
        throw new IllegalStateException("AAR 中没有适用于 " + Arrays.toString(Build.SUPPORTED_ABIS) + " 的 libgojni.so");
    }

    public final synchronized void start(Context context, String downloadDir, int maxRunning) throws Exception {
        File file = kernelFile(context);
        if (!file.isFile()) {
            throw new IllegalStateException("内核尚未安装");
        }
        // System.load cannot be undone within a process, so the library is loaded only the first
        // time. loadedKernel is set after the load, so a failing load leaves it null and a later
        // start tries again.
        if (loadedKernel == null) {
            System.load(file.getAbsolutePath());
            loadedKernel = file.getAbsolutePath();
        }
        new File(downloadDir).mkdirs();
        JSONObject config = new JSONObject().put("downloadDir", downloadDir).put("maxRunning", maxRunning);
        Libgopeed.start(config.toString());
        // Set only after Libgopeed.start returns, so a start that throws leaves running false.
        running = true;
    }

    public final synchronized void stop() {
        if (running) {
            Libgopeed.stop();
            running = false;
        }
    }

    /**
     * Reports only the file and the flag, so installed can be true while nothing is loaded.
     * LinkedHashMap keeps the keys in the order installed, path, running.
     */
    public final Map status(Context context) {
        File file = kernelFile(context);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("installed", file.isFile());
        status.put("path", file.getAbsolutePath());
        status.put("running", running);
        return status;
    }

    /** Sends one REST request to the kernel and waits for its JSON answer. */
    public final Map request(String method, String path, String query, String body) throws Exception {
        long callback = nextCallback.incrementAndGet();
        CompletableFuture<String> answer = new CompletableFuture<>();
        // Registered before the call goes out, so an answer that arrives at once still finds its
        // waiting entry.
        answers.put(callback, answer);
        try {
            // A null body or query becomes an empty string. invokeAsync takes the body before the
            // query.
            Libgopeed.invokeAsync(method, path, body == null ? "" : body, query == null ? "" : query, callback, listener);
            // Waits at most 30 seconds, then throws TimeoutException. The answer must be a JSON
            // object, or the JSONObject constructor throws JSONException.
            return (Map) toValue(new JSONObject(answer.get(30, TimeUnit.SECONDS)));
        } finally {
            // Removes the entry on success, timeout or failure alike, so abandoned ids do not pile
            // up in the map.
            answers.remove(callback);
        }
    }

    /** Kotlin's $default form of request: bit 4 of the mask defaults the query, bit 8 the body. */
    public static Map requestWithDefaults(RenrefenKernel kernel, String method, String path, String query, int mask) throws Exception {
        // Only bit 4 is read: mask 4 sends a null query, and mask 0 sends the given one. The body
        // is null in both cases.
        return kernel.request(method, path, (mask & 4) != 0 ? null : query, null);
    }

    public static Map createTask(String url, String saveDir, String fileName, Map headers, int connections) throws Exception {
        // Builds
        // {"req":{"url":…,"extra":{"header":{…}}},"opt":{"path":…,"name":…,"extra":{"connections":n}}}
        // and posts it to /api/v1/tasks. org.json drops a key whose value is null, so a null
        // fileName leaves out "name".
        JSONObject req = new JSONObject().put("url", url).put("extra", new JSONObject().put("header", new JSONObject(headers)));
        JSONObject opt = new JSONObject().put("path", saveDir).put("name", fileName)
                .put("extra", new JSONObject().put("connections", connections));
        return INSTANCE.request("POST", "/api/v1/tasks", null, new JSONObject().put("req", req).put("opt", opt).toString());
    }

    /** A JSON value as plain Java: objects as Maps, arrays as Lists, null as null. */
    public static Object toValue(Object json) throws Exception {
        // Recurses through nested values; for example, {"a":[1,null]} becomes a Map from a to the
        // List [1, null].
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
