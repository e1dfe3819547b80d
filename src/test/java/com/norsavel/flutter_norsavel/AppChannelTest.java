/*
 * Drives MainActivity's app channel through DartSide under Robolectric and checks each reply. It
 * covers file and directory picking, the login activity's cookie, the current location and its
 * timeout, video thumbnails used as file icons, and page capture in a WebView. It also tests the
 * static helpers for storage paths, the best last-known location, MIME types and JavaScript
 * results. When a call opens another activity, the test feeds a result back through the shadow
 * activity and then awaits the reply. JUnit builds a new instance for each test, so each test gets
 * a fresh activity from its own DartSide.
 */
package com.norsavel.flutter_norsavel;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.capture.JsResultHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private final DartSide dart = new DartSide();
    /**
     * The tests use this manager's shadow to enable providers, seed last-known fixes and simulate
     * new fixes.
     */
    private final LocationManager locations = (LocationManager) dart.activity.getSystemService(Activity.LOCATION_SERVICE);

    /**
     * Only works for methods that start an activity for result before send returns. Otherwise
     * getNextStartedActivityForResult gives null and the next line throws. The result is fed back
     * before awaiting, because nothing else would finish the call.
     */
    private DartSide.Reply answer(String method, Object arguments, int resultCode, Intent data) throws Exception {
        DartSide.Reply reply = dart.send(DartSide.APP, method, arguments);
        Intent started = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        shadowOf(dart.activity).receiveResult(started, resultCode, data);
        DartSide.await(reply);
        return reply;
    }

    /**
     * All fixes share one position. An accuracy of 0 or less leaves accuracy unset, so the
     * location reports none, as in the 140_000 case below.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(30.5);
        location.setLongitude(114.3);
        location.setTime(time);
        if (accuracy > 0) location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void picksFilesAndDirectories() throws Exception {
        Uri document = Uri.parse("content://docs/document/1");
        shadowOf(dart.activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("hello".getBytes()));
        // The registered stream is "hello", so the reply's size is 5 and the copied file under
        // upload_picker holds the same five bytes.
        Map picked = (Map) answer("pickFile", null, Activity.RESULT_OK, new Intent().setData(document)).value;
        assertEquals("selected_file.bin", picked.get("name"));
        assertEquals(5L, picked.get("size"));
        assertEquals("hello", new String(Files.readAllBytes(new File((String) picked.get("path")).toPath())));
        assertTrue(((String) picked.get("path")).contains("/upload_picker/"));

        // Tree id "primary:Download" maps to the external storage root plus /Download, the same
        // rule getStoragePathFromTreeId is tested with below.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download");
        assertEquals(Environment.getExternalStorageDirectory() + "/Download",
                answer("pickDirectory", null, Activity.RESULT_OK, new Intent().setData(tree)).value);
        // A URI with no registered stream fails as an error code, not an exception.
        assertEquals("PICK_FILE_ERROR", answer("pickFile", null, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/none"))).code);
        // A plain document URI, not a tree URI, is rejected for directory picking.
        assertEquals("PICK_DIR_ERROR", answer("pickDirectory", null, Activity.RESULT_OK, new Intent().setData(document)).code);
        // Cancelling finishes the call as a success with null, not as an error.
        DartSide.Reply cancelled = answer("pickFile", null, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.done && cancelled.value == null && cancelled.code == null);
    }

    @Test
    public void ucLoginRepliesTheCookieOrNothing() throws Exception {
        // Button 0 must reply null and button 1 must reply the cookie "sid=42".
        for (int button = 0; button < 2; button++) {
            DartSide.Reply reply = dart.send(DartSide.APP, "ucLogin", null);
            Intent started = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
            UcLoginActivity login = Robolectric.buildActivity(UcLoginActivity.class, started).setup().get();
            // The cookie is set after the login page loads but before the click, so the reply has
            // to read it at click time.
            CookieManager.getInstance().setCookie(UcLoginActivity.LOGIN_URL, "sid=42");
            // Layout expected: the first child of the root is a row of buttons and the second is
            // the WebView loading LOGIN_URL.
            ViewGroup root = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(UcLoginActivity.LOGIN_URL, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
            ((ViewGroup) root.getChildAt(0)).getChildAt(button).performClick();
            assertTrue(login.isFinishing());
            // The login activity's result is handed back by hand, since Robolectric does not pass
            // it between these activities.
            shadowOf(dart.activity).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            DartSide.await(reply);
            assertEquals(button == 0 ? null : "sid=42", reply.value);
        }
    }

    @Test
    public void currentLocationOrTimeout() throws Exception {
        // The permission and an enabled GPS provider are both needed for the request to wait for a
        // fix instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DartSide.Reply timedOut = dart.send(DartSide.APP, "getCurrentLocation", null);
        // With no fix, advancing the main looper by exactly LOCATION_TIMEOUT_MS has to produce the
        // timeout error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.LOCATION_TIMEOUT_MS));
        assertEquals("LOCATION_TIMEOUT", timedOut.code);

        DartSide.Reply reply = dart.send(DartSide.APP, "getCurrentLocation", null);
        // The simulated fix has accuracy 5, which comes back as 5.0 with provider "gps".
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1000, 5));
        DartSide.await(reply);
        Map map = (Map) reply.value;
        assertEquals(30.5, map.get("latitude"));
        assertEquals(24.0, map.get("altitude"));
        assertEquals(5.0, map.get("accuracy"));
        assertEquals("gps", map.get("provider"));
    }

    @Test
    public void fileIconsAreCachedVideoThumbnails() throws Exception {
        // The file holds only 3 bytes. The thumbnail therefore depends on the metadata and the
        // 64×64 frame registered for this path on ShadowMediaMetadataRetriever. The frame sits at
        // 1,000,000 µs, one second into the 2000 ms duration.
        File video = new File(dart.activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(source, 1_000_000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        String icon = (String) dart.call(DartSide.APP, "getFileIcon", Collections.singletonMap("path", video.getPath())).value;
        // The icon is written as a PNG under file_icons and decodes back to width 64.
        assertTrue(icon.contains("/file_icons/") && icon.endsWith(".png"));
        assertEquals(64, BitmapFactory.decodeFile(icon).getWidth());
        DartSide.Reply missing = dart.call(DartSide.APP, "getFileIcon", Collections.singletonMap("path", "/no/such.mp4"));
        // A path that does not exist answers success with null, not an error.
        assertTrue(missing.done && missing.value == null && missing.code == null);
    }

    @Test
    public void captureRepliesTheExtractedJsonOrNull() throws Exception {
        // Both answers are in the encoded form that evaluateJavascript hands its callback. The
        // first is a quoted string holding a JSON object, and the second is whitespace only.
        String[] answers = {"\"{\\\"title\\\":\\\"t\\\"}\"", "\"  \""};
        for (String answer : answers) {
            DartSide.Reply reply = dart.send(DartSide.APP, "capture", Collections.singletonMap("url", "https://share.example/v/1"));
            ViewGroup content = dart.activity.findViewById(android.R.id.content);
            // The capture WebView is expected to be the last child added to the content view.
            WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
            assertEquals("https://share.example/v/1", shadowOf(page).getLastLoadedUrl());
            // After 700 ms the first readiness check answers "false". After 350 ms more the next
            // check answers "true", and the extraction script must then be evaluated straight from
            // that callback, because the next line takes the latest callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"false\"");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            DartSide.await(reply);
            // The blank answer must give null. The == compares against the array element by
            // reference, which picks out the first answer.
            assertEquals(answer == answers[0] ? "{\"title\":\"t\"}" : null, reply.value);
            // The WebView is removed from the content view once the reply is sent.
            assertEquals(-1, content.indexOfChild(page));
        }
        assertTrue(dart.call(DartSide.APP, "share", null).notImplemented);
    }

    @Test
    public void rulesTheJobsRestOn() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The "PRIMARY" prefix matches regardless of case and the trailing slash is dropped. Other
        // volume ids map under /storage, and an id with no colon gives the volume root.
        assertEquals(root + "/Music/a", MainActivity.getStoragePathFromTreeId("PRIMARY:Music/a/"));
        assertEquals(root, MainActivity.getStoragePathFromTreeId("primary:"));
        assertEquals("/storage/1A2B-3C4D/DCIM", MainActivity.getStoragePathFromTreeId("1A2B-3C4D:DCIM"));
        assertEquals("/storage/1A2B-3C4D", MainActivity.getStoragePathFromTreeId("1A2B-3C4D"));

        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 100_000, 50));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 60_000, 5));
        // GPS at 100 s with accuracy 50 beats network at 60 s with accuracy 5, so a 40 s newer fix
        // wins over better accuracy.
        assertEquals(LocationManager.GPS_PROVIDER, MainActivity.getBestLastKnownLocation(locations).getProvider());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 80_000, 5));
        // Network at 80 s with accuracy 5 now beats GPS at 100 s with accuracy 50, being only 20 s
        // older and ten times more accurate.
        assertEquals(LocationManager.NETWORK_PROVIDER, MainActivity.getBestLastKnownLocation(locations).getProvider());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 140_000, 0));
        // Network at 140 s with no accuracy set still wins, being 40 s newer.
        assertEquals(LocationManager.NETWORK_PROVIDER, MainActivity.getBestLastKnownLocation(locations).getProvider());

        assertEquals("video/mp4", MainActivity.getMimeType("m4v"));
        assertEquals("text/plain", MainActivity.getMimeType("json"));
        assertEquals("*/*", MainActivity.getMimeType("nosuchext"));

        assertNull(JsResultHelper.parseStringResult("null"));
        assertEquals("true", JsResultHelper.parseStringResult("\"true\""));
        assertEquals("{\"a\":1}", JsResultHelper.parseStringResult("{\"a\":1}"));
        // The result string "null" gives null and a quoted string loses its quotes. A bare object
        // passes through unchanged, and an unterminated quote keeps the text after the opening
        // quote.
        assertEquals("broken", JsResultHelper.parseStringResult("\"broken"));
    }
}
