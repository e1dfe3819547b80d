/*
 * Runs one job, picked by an integer kind fixed at construction, and reads its three Object fields
 * as whatever types that job needs. The jobs include: blocking work for Flutter method calls,
 * answered through runOnUiThread or directly on the CallReply; building a cached file icon;
 * copying a picked file into the cache; forwarding WebView client callbacks over a Pigeon
 * BasicMessageChannel; finishing a WorkManager worker; and releasing an AudioTrack. Every case
 * casts its fields without checking them. A caller must pair each kind with the matching argument
 * types, or run() throws ClassCastException.
 */
package app.capture;

import V.X_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.work.Logger;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;
import androidx.work.impl.utils.futures.SettableFuture;

import channel.CallReply;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import com.norsavel.flutter_norsavel.MainActivity;

import dev.turbodl.nativebridge.NativeBridge;

import e3.T_2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Runnable that carries out one of several tasks, chosen by {@link #kind}.
 */
public final class BridgeTask implements Runnable {
    /**
     * Chooses the branch in run(). Values 0 to 8 each have a dedicated case, and any other value
     * goes to the default branch.
     */
    public final int kind;

    /**
     * Fixes kind to 1, so run() handles the call as a kernel method-channel command, with the
     * activity as host and the result as the reply target.
     */
    public BridgeTask(MethodCall call, MainActivity activity, CallReply result) {
        this.kind = 1;
        this.payload = call;
        this.target = activity;
        this.callback = result;
    }

    /**
     * The first per-kind argument: a file path for kind 0, a MethodCall for kinds 1 and 3, a Uri
     * for kind 2, and a SettableFuture for kind 4.
     */
    public final Object payload;

    /**
     * The owning object for the job: the MainActivity for kinds 0 to 2, a DownloadBridge for kind
     * 3, a Processor for kind 4, and an AudioTrack for kind 6.
     */
    public final Object target;

    /**
     * The third per-kind value: a CallReply for kinds 0 to 3, a WorkerWrapper for kind 4, and a
     * WebResourceRequest or ClientCertRequest for kinds 8 and 7. Despite the name, it is not
     * always a reply target.
     */
    public final Object callback;

    /**
     * The parameters are stored by position, not by name. The first argument goes to target, the
     * third to callback, and the int named callback becomes kind. For example, new
     * BridgeTask(activity, path, reply, 0) builds an icon job.
     */
    public BridgeTask(Object type, Object payload, Object fields, int callback) {
        this.kind = callback;
        this.target = type;
        this.payload = payload;
        this.callback = fields;
    }

    /**
     * Flushes and releases the track. Because the rest runs in finally, the callback post and the
     * shared counter decrement still happen if flush or release throws.
     */
    private void releaseAudioTrack() {
        AudioTrack track = (AudioTrack) this.target;
        Handler handler = (Handler) this.payload;
        R.o_2 callback = (R.o_2) this.callback;
        try {
            track.flush();
            track.release();
        } finally {
            // Posts only while the handler's looper thread is still alive, so no message is queued
            // to a thread that has ended.
            if (handler.getLooper().getThread().isAlive()) {
                handler.post(new RunnablePost(13, callback));
            }
            // The decrement and the zero check happen together under the same lock, so two
            // concurrent releases cannot both see the count reach zero. The last one shuts the
            // executor down and leaves the static field null.
            synchronized (X.A_2.r) {
                if (--X.A_2.t == 0) {
                    ExecutorService executor = X.A_2.s;
                    executor.shutdown();
                    X.A_2.s = null;
                }
            }
        }
    }

    /**
     * Sends a requestLoading callback to Dart with the list [instance, view, request]. The reply
     * goes to a new e3.E_2 built with 16 and a fresh ReplyWrapper(3).
     */
    private void notifyRequestLoading() {
        final ReplyWrapper callback = new ReplyWrapper(3);
        final T_2 instance = (T_2) this.target;
        e3.m api = instance.a;
        final WebView view = (WebView) this.payload;
        final WebResourceRequest request = (WebResourceRequest) this.callback;
        F2.c_2 proto = api.a;
        // If the instance check fails, it reports missing-instance-error and returns, so nothing
        // is sent on the channel.
        if (!((e3.c_2) proto.o).d(instance)) {
            e3.p_2.k("missing-instance-error",
                    "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                    "");
            return;
        }
        // The channel uses the codec returned by proto.d() and the messenger held in proto.n. The
        // channel name must match the one the Dart side listens on.
        StandardMessageCodec codec = proto.d();
        new BasicMessageChannel(proto.n,
                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec)
                .send(CollectionsKt.listOf(instance, view, request), new e3.E_2(16, callback));
    }

    /**
     * A null or unknown method name is answered with result.notImplemented(). Only the four listed methods
     * produce a reply.
     */
    private void handleNativeCall() {
        final MethodCall call = (MethodCall) this.payload;
        // This runs before the try block, so a null call throws NullPointerException out of run()
        // instead of becoming a TURBODL_ERROR reply.
        Objects.requireNonNull(call);
        final CallReply result = (CallReply) this.callback;
        final DownloadBridge host = (DownloadBridge) this.target;

        try {
            String method = call.method;
            if (method != null) {
                Object reply;
                switch (method) {
                    case "forget":
                        // Each branch gets the native handle first. If the library cannot load,
                        // that call throws LinkageError before any argument is read.
                        long uid = host.initNativeHandle();
                        Object idObj = call.argument("id");
                        if (idObj == null)
                            throw new IllegalArgumentException("Required value was null.");
                        // The id goes through Number.longValue, so it works whether Dart sent it
                        // as an Integer or a Long. A missing id throws before the native call.
                        NativeBridge.nForget(uid, ((Number) idObj).longValue());
                        reply = null;
                        break;
                    case "start":
                        // Passes the whole MethodCall to submitDownload, and whatever that returns
                        // becomes the success reply.
                        reply = host.submitDownload(host.initNativeHandle(), call);
                        break;
                    case "snapshot":
                        long uid2 = host.initNativeHandle();
                        Object idObj2 = call.argument("id");
                        if (idObj2 == null)
                            throw new IllegalArgumentException("Required value was null.");
                        reply = DownloadBridge.queryStatus(uid2, ((Number) idObj2).longValue(),
                                Objects.equals(call.argument("pause"), Boolean.TRUE));
                        break;
                    case "available":
                        host.initNativeHandle(); // Ensure native module loads (throws LinkageError if not)
                        // This line is reached only if initNativeHandle returned normally, so true
                        // means the native library is usable.
                        reply = Boolean.TRUE;
                        break;
                    default:
                        // An unknown method name returns right away, so success is never sent as
                        // well.
                        result.notImplemented();
                        return;
                }
                // This is the only success reply point; one of the four handled methods reaches it
                // exactly once.
                result.success(reply);
                return;
            }
            result.notImplemented();
        } catch (LinkageError e) {
            result.error("TURBODL_UNAVAILABLE", "TurboDL 原生内核无法加载", null);
        } catch (Exception e) {
            // Any other exception, including the IllegalArgumentException for a missing id, is
            // sent back as TURBODL_ERROR with the exception's message.
            result.error("TURBODL_ERROR", e.getMessage(), null);
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Looks up or builds a PNG icon for the file at the given path. It then posts the
            // icon's path, or null, to the CallReply on the UI thread.
            case 0: {
                int defaultCode = MainActivity.DEFAULT_CODE;
                MainActivity activity = (MainActivity) this.target;
                String path = (String) this.payload;
                String iconPath = null;
                // A blank path, a missing file or a directory leaves iconPath null, and the reply
                // is null.
                if (!StringsKt.isBlank(path)) {
                    File iconFile = new File(path);
                    if (iconFile.exists() && iconFile.isFile()) {
                        String iconExt = FilesKt.getExtension(iconFile).toLowerCase(Locale.ROOT);
                        File cacheDir = new File(activity.getCacheDir(), "file_icons");
                        cacheDir.mkdirs();
                        // The key joins the absolute path, size and last-modified time, so a file
                        // that changes size or time gets a new cache entry instead of a stale
                        // icon.
                        String cacheKey = iconFile.getAbsolutePath() + "_" + iconFile.length() + "_" +
                                iconFile.lastModified();
                        int keyHash = cacheKey.hashCode();
                        CharsKt.checkRadix(16);
                        // Masking to the low 32 bits turns a negative hashCode into 0 to
                        // 4294967295, so the hex name never has a minus sign. For example,
                        // hashCode -1 becomes "ffffffff" and hashCode 255 becomes "ff".
                        long keyHashLong = keyHash & 0xffffffffL;
                        String keyHashHex;
                        if (keyHashLong >= 0L) {
                            CharsKt.checkRadix(16);
                            keyHashHex = Long.toString(keyHashLong, 16);
                        } else {
                            // Unsigned conversion; unreachable after the 32-bit mask
                            long radix = 16;
                            long quotient = (keyHashLong >>> 1) / radix << 1;
                            long remainder = keyHashLong - quotient * radix;
                            if (remainder >= radix) {
                                remainder -= radix;
                                quotient += 1L;
                            }
                            CharsKt.checkRadix(16);
                            String sb = Long.toString(quotient, 16);
                            CharsKt.checkRadix(16);
                            String sb2 = Long.toString(remainder, 16);
                            keyHashHex = sb.concat(sb2);
                        }
                        File cached = new File(cacheDir, Intrinsics.stringPlus(keyHashHex, ".png"));
                        // A cache file of length zero counts as missing, and the icon is generated
                        // again.
                        if (cached.exists() && cached.length() > 0L) {
                            iconPath = cached.getAbsolutePath();
                        } else {
                            Object bmpExpected;
                            try {
                                switch (iconExt) {
                                    case "apk":
                                        PackageManager pm = activity.getPackageManager();
                                        PackageInfo pkg;
                                        // On API 33 and above it calls the getPackageArchiveInfo
                                        // overload that takes PackageInfoFlags; older levels use
                                        // the int-flags version with 0.
                                        if (Build.VERSION.SDK_INT >= 33) {
                                            pkg = pm.getPackageArchiveInfo(iconFile.getAbsolutePath(),
                                                    ApiCompat.packageInfoFlags());
                                        } else {
                                            pkg = pm.getPackageArchiveInfo(iconFile.getAbsolutePath(), 0);
                                        }
                                        if (pkg != null) {
                                            ApplicationInfo ai = pkg.applicationInfo;
                                            if (ai != null) {
                                                // Setting both source paths to the archive lets
                                                // loadIcon read resources from an APK that is not
                                                // installed.
                                                ai.sourceDir = iconFile.getAbsolutePath();
                                                ai.publicSourceDir = iconFile.getAbsolutePath();
                                                Drawable draw = ai.loadIcon(pm);
                                                bmpExpected = draw != null
                                                        ? MainActivity.drawableToBitmap(draw)
                                                        : null;
                                            } else {
                                                bmpExpected = null;
                                            }
                                        } else {
                                            bmpExpected = null;
                                        }
                                        break;
                                    case "ts":
                                    case "mp4":
                                    case "webm":
                                    case "mkv":
                                    case "mov":
                                    case "m4v":
                                        // Video thumbnails come from FeatureCompat at 128x128 on
                                        // API 29 and above. Older levels use ThumbnailUtils with
                                        // kind 1, which is MINI_KIND.
                                        bmpExpected = Build.VERSION.SDK_INT >= 29
                                                ? FeatureCompat.createVideoThumbnail(iconFile,
                                                        new Size(128, 128))
                                                : ThumbnailUtils.createVideoThumbnail(iconFile.getAbsolutePath(),
                                                        1);
                                        break;
                                    default:
                                        bmpExpected = null;
                                        break;
                                }
                            } catch (Throwable e) {
                                // Any Throwable while extracting the icon is kept as a Result
                                // failure instead of propagating, and that leads to a null icon.
                                bmpExpected = ResultKt.createFailure(e);
                            }
                            // A result of type Result.Failure, which is what the catch block produces,
                            // counts as no bitmap.
                            Bitmap bmpValid = (Bitmap) (bmpExpected instanceof Result.Failure ? null : bmpExpected);
                            if (bmpValid != null) {
                                Object written;
                                try {
                                    FileOutputStream fos = new FileOutputStream(cached);
                                    try {
                                        // PNG is lossless, so the quality value 92 does not change
                                        // the output.
                                        bmpValid.compress(Bitmap.CompressFormat.PNG, 92, fos);
                                        fos.flush();
                                    } catch (Throwable e) {
                                        // closeFinally closes the stream, keeping the original
                                        // error, before rethrowing. The outer catch turns that
                                        // error into a failure, and iconPath stays null.
                                        CloseableKt.closeFinally(fos, e);
                                        throw e;
                                    }
                                    fos.close();
                                    written = cached.getAbsolutePath();
                                } catch (Throwable e) {
                                    written = ResultKt.createFailure(e);
                                }
                                // Only a write that succeeded sets iconPath to the cache file's
                                // path.
                                if (!(written instanceof Result.Failure)) {
                                    iconPath = (String) written;
                                }
                            }
                        }
                    }
                }
                // The reply always goes through runOnUiThread because this code runs off the main
                // thread.
                activity.runOnUiThread(new StringReplyTask((CallReply) this.callback, iconPath, 2));
                break;
            }
            // Handles RenrefenKernel method-channel commands and posts every outcome to the UI
            // thread. A computed map goes through DispatchTask(1), a thrown error through
            // DispatchTask(2), and an unknown or null method through ReplyTask(result, 0).
            case 1: {
                MethodCall call = (MethodCall) this.payload;
                MainActivity activity = (MainActivity) this.target;
                CallReply result = (CallReply) this.callback;
                int defaultCode = MainActivity.DEFAULT_CODE;
                try {
                    String method = call.method;
                    if (method != null) {
                        Map payload;
                        switch (method) {
                            case "createTask": {
                                String url = (String) call.argument("url");
                                // Missing string arguments become "" rather than null before they
                                // reach createTask.
                                if (url == null) url = "";
                                String saveDir = (String) call.argument("saveDir");
                                if (saveDir == null) saveDir = "";
                                String fileName = (String) call.argument("fileName");
                                if (fileName == null) fileName = "";
                                Integer connObj = (Integer) call.argument("connections");
                                // If connections is missing, 16 parallel connections are used.
                                int conn = connObj != null ? connObj.intValue() : 16;
                                Map headers = (Map) call.argument("headers");
                                // Headers are copied into a LinkedHashMap keyed with
                                // String.valueOf, which keeps Dart's order and turns null keys or
                                // values into "null". Initial capacity is at least 16: for
                                // example, 3 headers give mapCapacity 5, which is raised to 16,
                                // while 30 headers give 41.
                                Iterable entries = (headers == null ? MapsKt.emptyMap() : headers).entrySet();
                                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
                                LinkedHashMap headersValue = new LinkedHashMap<>(capacity >= 16 ? capacity : 16);
                                for (Map.Entry entry : (Iterable<Map.Entry>) entries) {
                                    headersValue.put(String.valueOf(entry.getKey()),
                                            String.valueOf(entry.getValue()));
                                }
                                payload = RenrefenKernel.createTask(url, saveDir, fileName, headersValue, conn);
                                break;
                            }
                            case "getStatus": {
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                Context statusCtx = activity.getApplicationContext();
                                payload = kernel.status(statusCtx);
                                break;
                            }
                            case "uninstall": {
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                Context appCtx = activity.getApplicationContext();
                                // Stops the kernel only if it is running, then deletes its file.
                                // If the delete fails, IllegalStateException is thrown and
                                // reported through DispatchTask(2).
                                if (RenrefenKernel.running) {
                                    kernel.stop();
                                }
                                File kernelFile = RenrefenKernel.kernelFile(appCtx);
                                if (kernelFile.exists() && !kernelFile.delete()) {
                                    throw new IllegalStateException(
                                            Intrinsics.stringPlus("删除内核文件失败：", kernelFile.getAbsolutePath()));
                                }
                                // The loaded-kernel reference is cleared only after the file is
                                // gone or was already absent. The reply is the status taken after
                                // uninstall.
                                RenrefenKernel.loadedKernel = null;
                                Context statusCtx = activity.getApplicationContext();
                                payload = kernel.status(statusCtx);
                                break;
                            }
                            case "stop": {
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                // Unlike uninstall, stop is called whatever the running flag says.
                                // The reply is the status read afterwards.
                                kernel.stop();
                                Context stopCtx = activity.getApplicationContext();
                                payload = kernel.status(stopCtx);
                                break;
                            }
                            case "start": {
                                String dl2 = (String) call.argument("downloadDir");
                                // Without a downloadDir, files go to renrefen/downloads under the
                                // app files directory, and at most 3 tasks run at once by default.
                                if (dl2 == null) {
                                    dl2 = new File(activity.getFilesDir(), "renrefen/downloads").getAbsolutePath();
                                }
                                Integer max = (Integer) call.argument("maxRunning");
                                int running = max != null ? max.intValue() : 3;
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                Context startCtx = activity.getApplicationContext();
                                // Status is read after start returns, so the reply reflects the
                                // new state.
                                kernel.start(startCtx, dl2, running);
                                Context afterCtx = activity.getApplicationContext();
                                payload = kernel.status(afterCtx);
                                break;
                            }
                            // Uses the same downloadDir and maxRunning defaults as start, with a
                            // stop before the new start.
                            case "restart": {
                                String dlRestart = (String) call.argument("downloadDir");
                                if (dlRestart == null) {
                                    dlRestart = new File(activity.getFilesDir(), "renrefen/downloads")
                                            .getAbsolutePath();
                                }
                                Integer maxRestart = (Integer) call.argument("maxRunning");
                                int runningRestart = maxRestart != null ? maxRestart.intValue() : 3;
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                kernel.stop();
                                Context restartCtx = activity.getApplicationContext();
                                kernel.start(restartCtx, dlRestart, runningRestart);
                                Context restartAfterCtx = activity.getApplicationContext();
                                payload = kernel.status(restartAfterCtx);
                                break;
                            }
                            case "installFromAarPath": {
                                String pathArg = (String) call.argument("path");
                                String aarPath = pathArg != null ? pathArg : "";
                                // The reply map holds two entries: "bytes" with the value from
                                // installFromAar, and "status" with the kernel status after the
                                // install.
                                Pair[] pairs = new Pair[2];
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                Context installCtx = activity.getApplicationContext();
                                Long bytesCopied = kernel.installFromAar(installCtx, new File(aarPath));
                                pairs[0] = new Pair("bytes", bytesCopied);
                                Context statusCtx = activity.getApplicationContext();
                                Map status = kernel.status(statusCtx);
                                pairs[1] = new Pair("status", status);
                                payload = MapsKt.mapOf(pairs);
                                break;
                            }
                            case "taskStatus": {
                                String tid = (String) call.argument("taskId");
                                if (tid == null) tid = "";
                                // The task id is placed straight into the path. A missing id gives
                                // "/api/v1/tasks//status". The last argument, 12, is passed
                                // through unchanged.
                                payload = RenrefenKernel.requestWithDefaults(RenrefenKernel.INSTANCE, "GET",
                                        "/api/v1/tasks/" + tid + "/status", null, 12);
                                break;
                            }
                            case "pauseTask": {
                                String pauseId = (String) call.argument("taskId");
                                if (pauseId == null) pauseId = "";
                                payload = RenrefenKernel.requestWithDefaults(RenrefenKernel.INSTANCE, "PUT",
                                        "/api/v1/tasks/" + pauseId + "/pause", null, 12);
                                break;
                            }
                            case "continueTask": {
                                String continueId = (String) call.argument("taskId");
                                if (continueId == null) continueId = "";
                                payload = RenrefenKernel.requestWithDefaults(RenrefenKernel.INSTANCE, "PUT",
                                        "/api/v1/tasks/" + continueId + "/continue", null, 12);
                                break;
                            }
                            case "deleteTask": {
                                String delId = (String) call.argument("taskId");
                                if (delId == null) delId = "";
                                Boolean force = (Boolean) call.argument("force");
                                boolean forceValue = force != null ? force.booleanValue() : false;
                                RenrefenKernel kernel = RenrefenKernel.INSTANCE;
                                // The query string force=true is sent only when force is exactly
                                // true. Otherwise the query is null and the request goes out with
                                // 8 as its last argument.
                                String forceParam = forceValue ? "force=true" : null;
                                payload = RenrefenKernel.requestWithDefaults(kernel, "DELETE", "/api/v1/tasks/".concat(delId),
                                        forceParam, 8);
                                break;
                            }
                            default:
                                activity.runOnUiThread(new ReplyTask(result, 0));
                                return;
                        }
                        activity.runOnUiThread(new DispatchTask(1, result, payload));
                        return;
                    }
                    activity.runOnUiThread(new ReplyTask(result, 0));
                } catch (Throwable e) {
                    activity.runOnUiThread(new DispatchTask(2, result, e));
                }
                break;
            }
            // Copies the picked content Uri into cache/upload_picker and counts the bytes. It then
            // posts the file, its display name and the count to the reply on the UI thread.
            case 2: {
                MainActivity activity = (MainActivity) this.target;
                Uri finalSourceUri = (Uri) this.payload;
                CallReply result = (CallReply) this.callback;
                int defaultCode = MainActivity.DEFAULT_CODE;
                Exception error;
                try {
                    Pair pair = activity.getFileInfo(finalSourceUri);
                    String name = (String) pair.getFirst();
                    File cacheDir = new File(activity.getCacheDir(), "upload_picker");
                    cacheDir.mkdirs();
                    // Replaces each of \ / : * ? " < > | with an underscore. For example,
                    // "a:b?.txt" becomes "a_b_.txt".
                    String safe = name.replaceAll("[\\\\/:*?\"<>|]", "_");
                    // The millisecond prefix keeps two picks of the same name from overwriting
                    // each other in the cache folder.
                    File out = new File(cacheDir, System.currentTimeMillis() + "_" + safe);
                    // The count is kept in a LongRef so the finished total can be handed to
                    // WebViewTask.
                    Ref.LongRef counter = new Ref.LongRef();
                    InputStream in = activity.getContentResolver().openInputStream(finalSourceUri);
                    // openInputStream may return null; that becomes an exception, which is
                    // reported through DispatchTask(0).
                    if (in == null) {
                        throw new IllegalStateException("无法读取所选文件内容");
                    }
                    try {
                        FileOutputStream using = new FileOutputStream(out);
                        try {
                            // The copy uses a 64 KiB buffer. A read that returns -1 at end of
                            // stream, or 0, ends the loop.
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = in.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                using.write(buffer, 0, read);
                                counter.element += (long) read;
                            }
                            using.flush();
                        } catch (Throwable e) {
                            // If the copy fails, the output stream is closed first, keeping the
                            // error, and then the outer handler closes the input stream the same
                            // way.
                            CloseableKt.closeFinally(using, e);
                            throw e;
                        }
                        using.close();
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(in, e);
                        throw e;
                    }
                    in.close();
                    String displayName = StringsKt.trim((CharSequence) name).toString();
                    // When the resolver reports the APK MIME type and the trimmed name does not
                    // already end in .apk in any letter case, .apk is appended. For example,
                    // "Installer" becomes "Installer.apk".
                    if ("application/vnd.android.package-archive".equals(
                            activity.getContentResolver().getType(finalSourceUri))
                            && !StringsKt.endsWith(displayName, ".apk", true)) {
                        displayName = displayName + ".apk";
                    }
                    activity.runOnUiThread(new WebViewTask(result, out, displayName, counter, 1));
                    return;
                } catch (Exception e) {
                    // Only Exception is caught here. An Error thrown while copying escapes run()
                    // instead of being sent to Dart.
                    error = e;
                }
                activity.runOnUiThread(new DispatchTask(0, result, error));
                break;
            }
            case 3:
                handleNativeCall();
                break;
            // Finishes a worker for the Processor. The future's Boolean becomes the reschedule
            // flag, and it stays true if get() is interrupted or the work failed.
            case 4: {
                Processor processor = (Processor) this.target;
                ListenableFuture future = (SettableFuture) this.payload;
                WorkerWrapper wrapper = (WorkerWrapper) this.callback;
                boolean reschedule = true;
                try {
                    reschedule = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException ignored) {
                }
                // Cleanup, logging and listener calls all happen under processor.mLock, so they do
                // not interleave with other code that holds the same lock.
                synchronized (processor.mLock) {
                    WorkGenerationalId id = WorkSpecKt.generationalId(wrapper.workSpec);
                    String workSpecId = id.workSpecId;
                    // The entry is removed only if it still maps to this wrapper, so a newer wrapper
                    // stored under the same id is kept.
                    if (processor.getWorkerWrapperUnsafe(workSpecId) == wrapper) {
                        processor.cleanUpWorkerUnsafe(workSpecId);
                    }
                    Logger.get().debug(Processor.TAG,
                            Processor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    // Listeners are notified while processor.mLock is held, in list order.
                    for (ExecutionListener listener : processor.mOuterListeners) {
                        listener.onExecuted(id, reschedule);
                    }
                }
                break;
            }
            // Builds the list from the builder and stores a copy in res.b. When the list is
            // non-empty, its first element goes to res.e and the callback value, which must not be
            // null, goes to res.f_3.
            case 5: {
                X_2 host = (X_2) this.target;
                ImmutableList items = ((ImmutableList.Builder) this.payload).build();
                W.e_2 ctx = host.c;
                V.G_2 source = ctx.s;
                Objects.requireNonNull(source);
                m2.n_2 res = ctx.p;
                res.b = ImmutableList.copyOf(items);
                if (!items.isEmpty()) {
                    res.e = (l0.I_2) items.get(0);
                    l0.I_2 current = (l0.I_2) this.callback;
                    Objects.requireNonNull(current);
                    res.f_3 = current;
                }
                // res.d is computed only while it is still null, so later runs keep the first
                // value. The last step always calls res.j with source.y().
                if (res.d == null) {
                    res.d = m2.n_2.e(source, res.b, (l0.I_2) res.e, (O.P_2) res.a);
                }
                res.j(source.y());
                break;
            }
            case 6:
                releaseAudioTrack();
                break;
            // Follows the same steps as notifyRequestLoading for a client certificate request. The
            // difference is that an unknown instance only reports the error, and the reply goes to
            // e3.E_2 built with 15.
            case 7: {
                final ReplyWrapper callback = new ReplyWrapper(3);
                final T_2 instance = (T_2) this.target;
                e3.m api = instance.a;
                final WebView viewArg = (WebView) this.payload;
                final ClientCertRequest requestArg = (ClientCertRequest) this.callback;
                F2.c_2 proto = api.a;
                if (!((e3.c_2) proto.o).d(instance)) {
                    e3.p_2.k("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    StandardMessageCodec codec = proto.d();
                    new BasicMessageChannel(proto.n,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                            codec)
                            .send(CollectionsKt.listOf(instance, viewArg, requestArg),
                                    new e3.E_2(15, callback));
                }

                break;
            }
            case 8:
                notifyRequestLoading();
                break;
            // Stores the sender string in state.c. If event.w() is non-null, it is put in
            // registry.o under event.m() and controller.H is set to true. controller.h() is called
            // either way.
            default: {
                e3.z_2 binding = ((h0.f_2) this.target).o;
                String sender = (String) this.payload;
                h0.p_2 state = (h0.p_2) binding.n;
                state.c = sender;
                h0.e_2 event = (h0.e_2) this.callback;
                h0.G_2 payloadValue = event.w();
                h0.r_2 controller = state.d;
                if (payloadValue != null) {
                    h0.m messenger = controller.p;
                    Integer key = event.m();
                    h0.y_2 registry = messenger.u;
                    registry.o.put(key, payloadValue);
                    controller.H = true;
                }
                controller.h();
            }
        }
    }
}
