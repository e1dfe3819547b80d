/*
 * Plays the Dart end of the method channels for the tests and StartExample. Each call goes through
 * the activity's messenger with a fresh Reply, and await pumps the main looper until one of the
 * three callbacks marks the Reply done.
 */
package com.norsavel.flutter_norsavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channel.CallReply;

import org.robolectric.Robolectric;

/** The Dart side of the channels, for the tests and the start example: calls a method and waits for its reply. */
public final class DartSide {
    public static final String APP = "com.norsavel.flutter_norsavel/app";
    public static final String KERNEL = "com.norsavel.flutter_norsavel/renrefen";
    public static final String TURBODL = "com.norsavel.flutter_norsavel/turbodl";

    /**
     * Built with setup so the full start lifecycle has run before any call.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public static final class Reply implements CallReply {
        /**
         * Each callback writes done last. Because done is volatile, a thread that sees it true
         * also sees the fields written before it.
         */
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }

        @Override
        public String toString() {
            // StartExample prints replies through this method: an error code wins, then
            // not-implemented, then the success value.
            return code != null ? "error " + code + ": " + message : notImplemented ? "not implemented" : "success: " + value;
        }
    }

    /** Sends the call without waiting. */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.messenger.call(channel, method, arguments, reply);
        return reply;
    }

    public Reply call(String channel, String method, Object arguments) throws InterruptedException {
        Reply reply = send(channel, method, arguments);
        await(reply);
        return reply;
    }

    /** Runs the main looper until the reply comes, for at most a minute. */
    public static void await(Reply reply) throws InterruptedException {
        // The deadline counts wall-clock time, not looper time, so a reply that never comes fails
        // after about 60 s.
        long end = System.currentTimeMillis() + 60_000;
        while (!reply.done) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply");
            // Sleeping between idles lets replies produced on background threads arrive. Each pass
            // runs any work they posted to the main looper.
            Thread.sleep(5);
        }
    }
}
