/*
 * Connects a Flutter method channel to a native downloader exposed through NativeBridge. The
 * constructor registers a ChannelCallHandler on the channel. initNativeHandle loads the native
 * library, exports the Android system root certificates to a PEM file and creates one engine
 * handle, which it caches in nativeHandle. submitDownload turns method-call arguments into byte
 * arrays for nSubmit and passes certPath as one of its options, so it depends on initNativeHandle
 * having run first. queryStatus polls an engine and reshapes one task's counters into a map for
 * Dart.
 */
package app.capture;

import android.content.Context;
import android.util.Base64;

import com.norsavel.flutter_norsavel.MainActivity;

import dev.turbodl.nativebridge.NativeBridge;
import dev.turbodl.nativebridge.NativeSnapshot;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** TurboDL 原生下载器的 Flutter 方法通道桥接。 */
public final class DownloadBridge {

    /** 应用级上下文。 */
    public final Context appContext;
    /** TurboDL 方法通道。 */
    public final MethodChannel channel;
    /** 延迟创建的原生引擎句柄，0 表示尚未创建。 */
    public long nativeHandle;
    /** 导出的系统 CA 证书 PEM 文件路径。 */
    public String certPath;

    /**
     * Only the application context is kept, so the bridge does not hold the activity itself; the
     * handler is registered last, after certPath has its empty starting value.
     */
    public DownloadBridge(MainActivity context, DartExecutor binaryMessenger) {
        this.appContext = context.getApplicationContext();
        this.channel = new MethodChannel(binaryMessenger, CHANNEL);
        this.certPath = "";
        this.channel.setMethodCallHandler(new ChannelCallHandler(0, this));
    }

    private static final String CHANNEL = "com.norsavel.flutter_norsavel/turbodl";

    /** 轮询并查询任务状态；ensureProgress 为真且状态小于 6、不为 4 时先调用 nControl(…, 1)。 */
    public static Map<String, Object> queryStatus(long handle, long task, boolean ensureProgress) {
        // Each status query first calls nPoll on the same handle, so the caller does not issue a
        // separate poll before asking for status.
        NativeBridge.nPoll(handle, 64);
        NativeSnapshot query = NativeBridge.nQuery(handle, task);
        int state = (int) query.counters[2];
        // Example: state 2 with ensureProgress true calls nControl(handle, task, 1); state 4, any
        // state of 6 or more, or ensureProgress false skips it.
        if (ensureProgress && state < 6 && state != 4) {
            try {
                NativeBridge.nControl(handle, task, 1);
            } catch (IllegalStateException ex) {
                // After an IllegalStateException the task is queried again and the exception is
                // rethrown only when the fresh state is still below 6; otherwise the fresh
                // snapshot is reported. After a successful nControl the earlier snapshot is the
                // one returned.
                query = NativeBridge.nQuery(handle, task);
                if (query.counters[2] < 6) throw ex;
            }
        }
        // Counter indices 2, 4, 5, 7 and 11 become state, bytes, durable, total and httpStatus;
        // state and httpStatus are narrowed to int, the others stay long, and message comes from
        // the same snapshot.
        long[] meta = query.counters;
        return MapsKt.mapOf(
                new Pair<String, Object>("state", (int) meta[2]),
                new Pair<String, Object>("bytes", meta[4]),
                new Pair<String, Object>("durable", meta[5]),
                new Pair<String, Object>("total", meta[7]),
                new Pair<String, Object>("httpStatus", (int) meta[11]),
                new Pair<String, Object>("message", query.message));
    }

    /** 首次调用时把系统根证书导出为 PEM 文件并创建原生引擎。 */
    public final long initNativeHandle() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // A non-zero handle means creation already succeeded, so later calls return it without
        // touching files or the library; if any step below throws, nativeHandle stays 0 and the
        // next call starts over.
        if (this.nativeHandle != 0L) return this.nativeHandle;
        // The packaged native library is loaded before nCreate is called.
        NativeBridge.loadPackaged();
        File workDir = new File(this.appContext.getFilesDir(), "turbodl");
        // The working directory under the app's files dir is reused if it exists; failing to
        // create it aborts with IllegalStateException before any certificate work.
        if (!workDir.isDirectory() && !workDir.mkdirs()) throw new IllegalStateException("无法创建 TurboDL 续传目录");
        // AndroidCAStore needs load(null) before its aliases can be read.
        KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
        keyStore.load(null);
        Enumeration<String> enumeration = keyStore.aliases();
        ArrayList<String> systemAliases = new ArrayList<>();
        for (String alias : Collections.list(enumeration)) {
            // Only aliases with the "system:" prefix are exported, so other entries in the store
            // are left out of the PEM file.
            if (alias.startsWith("system:")) systemAliases.add(alias);
        }
        // An empty list aborts rather than writing a PEM file with no certificates.
        if (systemAliases.isEmpty()) throw new IllegalStateException("Android 系统根证书不可用");
        File caFile = new File(workDir, "system-ca.pem");
        // Opening the stream creates or overwrites system-ca.pem each time initialization runs.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(caFile), Charsets.UTF_8), 8192);
        try {
            for (String caAlias : systemAliases) {
                Certificate certificate = keyStore.getCertificate(caAlias);
                // An alias whose certificate comes back null is skipped, so the file can hold
                // fewer blocks than there are aliases.
                if (certificate == null) {
                    continue;
                }
                writer.append("-----BEGIN CERTIFICATE-----").append('\n');
                // Flag 2 is Base64.NO_WRAP, giving one unbroken string that the loop below splits
                // itself.
                String encoded = Base64.encodeToString(certificate.getEncoded(), 2);
                int length = encoded.length();
                int fullLines = length / 64;
                // Capacity example: 1500 characters gives 23 full lines plus 1 partial line, 24 in
                // all.
                int partialLine = length % 64 == 0 ? 0 : 1;
                ArrayList lines = new ArrayList(fullLines + partialLine);
                int start = 0;
                // PEM 正文按每行 64 个字符拆分
                while (start >= 0 && start < length) {
                    // The last slice is clamped to the string end; for 1500 characters the final
                    // line covers 1472 to 1500, 28 characters. The end < 0 test covers int
                    // overflow of start + 64.
                    int end = start + 64;
                    if (end < 0 || end > length) {
                        end = length;
                    }
                    lines.add(encoded.subSequence(start, end).toString());
                    start = end;
                }
                Iterator it = lines.iterator();
                while (it.hasNext()) {
                    writer.append((String) it.next()).append('\n');
                }
                writer.append("-----END CERTIFICATE-----").append('\n');
            }
        } catch (Throwable th) {
            // On any failure the writer is closed through closeFinally and the original throwable
            // is rethrown, leaving certPath and nativeHandle unchanged.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(writer, th);
            }
        }
        // The success path closes the writer explicitly, flushing the buffer, before the path is
        // published.
        writer.close();
        // certPath is set only after the file is complete, and submitDownload reads it from here
        // on.
        this.certPath = caFile.getAbsolutePath();
        String absolutePath = workDir.getAbsolutePath();
        // The engine receives the working directory path as UTF-8 bytes; the remaining arguments
        // are fixed constants.
        long createHandle = NativeBridge.nCreate(StringsKt.encodeToByteArray(absolutePath), 4, 64, 16777216L, 0);
        // Caching happens only after nCreate returns, so a throwing nCreate leaves 0 and allows a
        // retry.
        this.nativeHandle = createHandle;
        return createHandle;
    }

    /** 提交下载任务；range、host 等请求头不会传给原生层。 */
    public final long submitDownload(long nHandle, MethodCall call) {
        // Each of the five required arguments is checked for null; a missing one throws
        // IllegalArgumentException before anything reaches the native layer.
        Object urlArg = call.argument("url");
        if (urlArg == null) throw new IllegalArgumentException("Required value was null.");
        String url = (String) urlArg;
        Object destinationArg = call.argument("destination");
        if (destinationArg == null) throw new IllegalArgumentException("Required value was null.");
        String destination = (String) destinationArg;
        Object keyArg = call.argument("key");
        if (keyArg == null) throw new IllegalArgumentException("Required value was null.");
        String key = (String) keyArg;
        Object connectionsArg = call.argument("connections");
        if (connectionsArg == null) throw new IllegalArgumentException("Required value was null.");
        // Numeric arguments are read through Number, so either an Integer or a Long from the codec
        // works.
        int connections = ((Number) connectionsArg).intValue();
        Object windowArg = call.argument("window");
        if (windowArg == null) throw new IllegalArgumentException("Required value was null.");
        long windowSize = ((Number) windowArg).longValue();
        Map<String, String> map = (Map<String, String>) call.argument("headers");
        // A missing headers argument is treated as an empty map.
        if (map == null) map = MapsKt.emptyMap();
        ArrayList<Map.Entry<String, String>> headers = new ArrayList<>();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> header = it.next();
            // Names are lower-cased with Locale.ROOT before the check, so "Range" or "HOST" is
            // dropped while "User-Agent" passes; keys differing only in case are each judged on
            // their own.
            if (!SetsKt.setOf(new String[]{"range", "if-range", "host", "content-length", "accept-encoding"}).contains(((String) header.getKey()).toLowerCase(Locale.ROOT))) headers.add(header);
        }
        // Eight option slots are passed as byte arrays; only slot 3 carries a value, the
        // certificate path, which is still empty if initNativeHandle has not completed.
        String[] options = {"", "", "", certPath, "", "", "", ""};
        ArrayList optionBytes = new ArrayList(8);
        for (int i = 0; i < 8; i++) {
            optionBytes.add(StringsKt.encodeToByteArray(options[i]));
        }
        // Strings are encoded as UTF-8 bytes.
        byte[] urlBytes = StringsKt.encodeToByteArray(url);
        byte[] destinationBytes = StringsKt.encodeToByteArray(destination);
        byte[] keyBytes = StringsKt.encodeToByteArray(key);
        // Names and values come from two passes over the same filtered list, so index i in both
        // arrays belongs to the same header.
        ArrayList headerNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(headers, 10));
        for (Map.Entry<String, String> entry : headers) {
            headerNames.add(StringsKt.encodeToByteArray((String) entry.getKey()));
        }
        byte[][] headerNameBytes = (byte[][]) headerNames.toArray(new byte[0][]);
        ArrayList headerValues = new ArrayList(CollectionsKt.collectionSizeOrDefault(headers, 10));
        for (Map.Entry<String, String> entry : headers) {
            headerValues.add(StringsKt.encodeToByteArray((String) entry.getValue()));
        }
        // Returns the long produced by nSubmit; the numeric literals and null arguments are the
        // same on every call.
        return NativeBridge.nSubmit(nHandle, urlBytes, destinationBytes, keyBytes, null, headerNameBytes, (byte[][]) headerValues.toArray(new byte[0][]), connections, windowSize, 15000, 45000, (byte[][]) optionBytes.toArray(new byte[0][]), 0, 5, 64, null);
    }

    /** 单线程执行器。 */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
