/*
 * Bridges Flutter method calls to Android features: document and folder pickers, a login activity,
 * the device location, file icons and a web page capture. configureFlutterEngine attaches two
 * method channels to ChannelCallHandler instances bound to this activity, and onAppCall dispatches
 * the app channel's calls by method name. Calls that open another activity store their request
 * code and reply in two fields; onActivityResult matches the code, clears both fields and then
 * answers, so the fields hold one pending call at a time. A location request races every enabled
 * provider against a timeout, and finishLocationRequest's compare-and-set lets only its first
 * caller clean up and reply.
 */
package com.norsavel.flutter_norsavel;

import app.capture.DownloadBridge;
import app.capture.BridgeTask;
import app.capture.ChannelCallHandler;
import app.capture.LocationCancelTask;
import app.capture.LocationReplyTask;
import app.capture.ResultSink;
import app.capture.WebViewTask;

import channel.CallReply;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainActivity extends FlutterActivity {
    /**
     * Stored in pendingRequestCode once a result is handled; none of the request codes used here
     * is 0.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Set by startForResult; onActivityResult ignores any result whose request code differs.
     */
    public int pendingRequestCode;
    /**
     * Cleared before it is answered, so each stored reply is answered at most once.
     */
    public CallReply pendingResult;
    public DownloadBridge pendingAction;

    /**
     * Cached pool: threads are created on demand and reused, so getFileIcon work runs off the UI
     * thread.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    /** Registers the app's channels with the host's messenger. */
    @Override
    public final void configureFlutterEngine(DartExecutor messenger) {
        pendingAction = new DownloadBridge(this, messenger);
        // Each channel gets its own handler instance bound to this activity; the integer argument
        // differs per channel.
        new MethodChannel(messenger, "com.norsavel.flutter_norsavel/app").setMethodCallHandler(new ChannelCallHandler(1, this));
        new MethodChannel(messenger, "com.norsavel.flutter_norsavel/renrefen").setMethodCallHandler(new ChannelCallHandler(2, this));
    }

    /** The app channel: one method per job; an unknown method is not implemented. */
    public final void onAppCall(MethodCall call, CallReply result) {
        String method = call.method;
        // A null method becomes "" so the string switch cannot throw and the call falls to
        // notImplemented.
        if (method == null) method = "";
        switch (method) {
            case "pickFile":
                startForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 41001, result);
                return;
            case "pickDirectory":
                // The chosen tree URI is turned into a file system path by the 41002 branch of
                // onActivityResult.
                startForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 41002, result);
                return;
            case "ucLogin":
                // The login activity's result is read from its "uc_cookie" extra under 41003.
                startForResult(new Intent(this, UcLoginActivity.class), 41003, result);
                return;
            case "getCurrentLocation":
                requestCurrentLocation(result);
                return;
            case "getFileIcon":
                // The last BridgeTask argument is 0 here, for a path string, and 2 for a picked
                // file URI.
                executor.execute(new BridgeTask(this, call.argument("path"), result, 0));
                return;
            case "capture":
                // Adapts the reply's success method so WebViewTask can deliver its value without
                // knowing CallReply.
                ResultSink sink = result::success;
                // WebView work must run on the main thread, so the task is posted there along with
                // a main-looper Handler.
                runOnUiThread(new WebViewTask(this, sink, call.argument("url"), new Handler(getMainLooper()), 0));
                return;
            default:
                result.notImplemented();
        }
    }

    private void startForResult(Intent intent, int requestCode, CallReply result) {
        // Both fields are set before the launch so onActivityResult finds them however quickly the
        // result comes back.
        pendingRequestCode = requestCode;
        pendingResult = result;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks every enabled provider for a fresh fix; the first one replies. After LOCATION_TIMEOUT_MS the best
     * last-known fix replies instead, or LOCATION_TIMEOUT.
     */
    private void requestCurrentLocation(CallReply result) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        AtomicBoolean finished = new AtomicBoolean(false);
        Handler handler = new Handler(getMainLooper());
        ArrayList<CancellationSignal> signals = new ArrayList<>();
        ArrayList<LocationListener> listeners = new ArrayList<>();
        // Only enabled providers are asked; with none, only the timeout task can reply.
        for (String provider : manager.getProviders(true)) {
            try {
                // One listener per provider: a listener registered again for another provider would
                // replace its first registration.
                LocationListener listener = location -> finishLocationRequest(finished, handler, signals, listeners, this, manager, result, location);
                CancellationSignal signal = new CancellationSignal();
                signals.add(signal);
                // A null one-shot fix is ignored and the call waits for an update or the timeout
                // instead.
                manager.getCurrentLocation(provider, signal, getMainExecutor(), location -> {
                    if (location != null) listener.onLocationChanged(location);
                });
                // Added before registering so finishLocationRequest can remove it even if an
                // update arrives at once.
                listeners.add(listener);
                // Zero minimum time and distance deliver every update to the main looper.
                manager.requestLocationUpdates(provider, 0L, 0f, listener, getMainLooper());
            } catch (Throwable t) {
                // A provider that throws, for example on a missing permission, is skipped; the
                // created failure is discarded and the loop goes on.
                ResultKt.createFailure(t);
            }
        }
        // The timeout task shares the same flag, handler and lists so it can cancel the providers
        // and reply after 15 seconds.
        handler.postDelayed(new LocationCancelTask(finished, handler, signals, listeners, this, manager, result), LOCATION_TIMEOUT_MS);
    }

    public static final long LOCATION_TIMEOUT_MS = 15_000L;

    /**
     * Checks every provider, enabled or not, and keeps the preferred last-known fix, or null when
     * none has finite coordinates.
     */
    public static Location getBestLastKnownLocation(LocationManager manager) {
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = null;
            try {
                Object obj = manager.getLastKnownLocation(provider);
                // A Result.Failure result counts as no location for this provider.
                if (obj instanceof Result.Failure) {
                    obj = null;
                }
                location = (Location) obj;
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            if (location == null) {
                continue;
            }
            // NaN or infinite coordinates would be useless to the caller, so that fix is skipped.
            if (Double.isNaN(location.getLatitude()) || Double.isInfinite(location.getLatitude())) {
                continue;
            }
            if (Double.isNaN(location.getLongitude()) || Double.isInfinite(location.getLongitude())) {
                continue;
            }
            if (best == null) {
                best = location;
                continue;
            }
            // With best at t=100000 ms and accuracy 20, a fix at t=140000 wins as newer than
            // 130000; one at t=80000 with accuracy 5 wins because it is within 30 s and more
            // accurate; one at t=60000 with accuracy 5 loses.
            boolean newer = location.getTime() > best.getTime() + 30_000L;
            boolean moreAccurate = location.hasAccuracy() && (!best.hasAccuracy() || location.getAccuracy() < best.getAccuracy());
            if (newer || (location.getTime() >= best.getTime() - 30_000L && moreAccurate)) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Runs only once: cancels pending requests, removes listeners and replies on the UI thread.
     */
    public static final void finishLocationRequest(AtomicBoolean finished, Handler handler, ArrayList signals,
            ArrayList listeners, MainActivity activity, LocationManager manager, CallReply result, Location location) {
        // Only the first caller, an update or the timeout, gets past here; later calls return
        // without replying.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        // A null token removes every pending post on this handler, including the timeout task.
        handler.removeCallbacksAndMessages(null);
        // Cancelling stops any one-shot request still pending; a failure on one signal does not
        // stop the rest.
        for (CancellationSignal signal : (ArrayList<CancellationSignal>) signals) {
            try {
                signal.cancel();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
        for (LocationListener listener : (ArrayList<LocationListener>) listeners) {
            try {
                manager.removeUpdates(listener);
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
        // The reply is posted to the UI thread since a location can also arrive through the
        // timeout path.
        activity.runOnUiThread(new LocationReplyTask(result, activity, location));
    }

    /**
     * Missing altitude and accuracy fall back to fixed default values.
     */
    public static Map locationToMap(Location location) {
        // Builds a map with keys latitude, longitude, altitude, accuracy and provider; a null
        // provider becomes "unknown".
        Double latitude = location.getLatitude();
        Pair latitudeEntry = new Pair("latitude", latitude);
        Double longitude = location.getLongitude();
        Pair longitudeEntry = new Pair("longitude", longitude);
        Double altitude = location.hasAltitude() ? location.getAltitude() : 24.0;
        Pair altitudeEntry = new Pair("altitude", altitude);
        // Accuracy is a float widened to double, so 7.5f becomes 7.5.
        Double accuracy = location.hasAccuracy() ? (double) location.getAccuracy() : 10.0;
        Pair accuracyEntry = new Pair("accuracy", accuracy);
        String provider = location.getProvider();
        String providerName = provider == null ? "unknown" : provider;
        return MapsKt.mapOf(latitudeEntry, longitudeEntry, altitudeEntry, accuracyEntry, new Pair("provider", providerName));
    }

    /**
     * Converts a tree document id such as "primary:Download" into a file system path.
     */
    public static String getStoragePathFromTreeId(String treeId) {
        // A limit of 2 splits only at the first colon: "home:a:b" gives volume "home" and relative
        // "a:b".
        List parts = StringsKt.split(treeId, new String[]{":"}, false, 2);
        if (parts.isEmpty()) {
            return null;
        }
        String volume = (String) parts.get(0);
        String relative;
        if (parts.size() > 1) {
            // Slashes are trimmed from both ends, so "primary:/Download/" gives "Download".
            relative = StringsKt.trim((String) parts.get(1), '/');
        } else {
            relative = "";
        }
        // "primary" in any case maps to the external storage root, so "primary:Download" gives
        // root + "/Download".
        if (volume != null && volume.equalsIgnoreCase("primary")) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (relative.length() == 0) {
                return root;
            }
            return root + "/" + relative;
        }
        if (relative.length() == 0) {
            // Any other volume is placed under /storage, so "1234-ABCD:Music" gives
            // "/storage/1234-ABCD/Music".
            return "/storage/" + volume;
        }
        return "/storage/" + volume + "/" + relative;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are left to super and not answered here.
        if (requestCode != pendingRequestCode) return;

        CallReply result = pendingResult;
        if (result == null) return;

        // Cleared before replying so a repeated result for the same code finds no reply and
        // returns.
        pendingResult = null;
        pendingRequestCode = DEFAULT_CODE;

        if (requestCode == 41003) {
            if (resultCode == RESULT_OK) result.success(data == null ? null : data.getStringExtra("uc_cookie"));
            else result.success(null);
            return;
        }
        // Answers with the "credential_result" extra on success, and null when cancelled.
        if (requestCode == 41004) {
            if (resultCode == RESULT_OK) result.success(data == null ? null : data.getStringExtra("credential_result"));
            else result.success(null);
            return;
        }

        // A cancelled picker or one that returns no URI is answered with null, not an error.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            result.success(null);
            return;
        }

        Uri uri = data.getData();
        switch (requestCode) {
            case 41001:
            case 41005: {
                // Picked files are handled on a new thread by BridgeTask in mode 2 with the URI.
                Thread worker = new Thread(new BridgeTask(this, uri, result, 2));
                worker.start();
                return;
            }
            case 41002: {
                try {
                    try {
                        // A persisted grant keeps read and write access to the tree after
                        // restarts; if it fails the path is still returned.
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (Throwable ignored) {
                        ResultKt.createFailure(ignored);
                    }
                    String treeId = DocumentsContract.getTreeDocumentId(uri);
                    String path = getStoragePathFromTreeId(treeId);
                    result.success(path);
                } catch (Exception error) {
                    String message = error.getMessage();
                    // Falls back to a fixed Chinese message when the exception has none.
                    if (message == null) message = "解析目录路径失败";
                    result.error("PICK_DIR_ERROR", message, null);
                }
                return;
            }
            default:
        }
    }

    /**
     * Returns (display name, size), falling back to "selected_file.bin" and -1 when the provider
     * gives no usable value; try-with-resources closes the cursor.
     */
    public final Pair getFileInfo(Uri uri) {
        long size = -1L;
        String name = "selected_file.bin";
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0) {
                    String value = cursor.getString(nameIndex);
                    if (value != null) {
                        // A blank display name is ignored, keeping the default name.
                        String trimmed = StringsKt.isBlank(value) ? null : value;
                        if (trimmed != null) {
                            name = trimmed;
                        }
                    }
                }
                // A null SIZE column leaves the size at -1, meaning unknown.
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        return new Pair(name, size);
    }

    /**
     * Always returns a 128×128 bitmap: a bitmap drawable is scaled with filtering, and any other
     * drawable is drawn onto a new ARGB_8888 canvas.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 128, 128, true);
                return scaled;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw or the drawable would paint into its old bounds rather
        // than the whole canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getMimeType(String fileExtension) {
        // Matches lowercase extensions only, so "JPG" falls through to the platform table; json is
        // served as text/plain.
        switch (fileExtension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "m4v":
                return "video/mp4";
            case "mkv":
                return "video/x-matroska";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "flac":
                return "audio/flac";
            case "pdf":
                return "application/pdf";
            case "txt":
            case "log":
            case "md":
                return "text/plain";
            case "json":
                return "text/plain";
            case "zip":
                return "application/zip";
            case "rar":
                return "application/vnd.rar";
            case "7z":
                return "application/x-7z-compressed";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                String mapped = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (mapped == null) {
                    mapped = "*/*";
                }
                return mapped;
        }
    }
}
