/*
 * Tears down one location request and answers its call with the best last known position. The
 * shared flag lets only the first run do anything, so repeated runs, or other tasks sharing the
 * flag, are ignored. The reply is then posted to the UI thread through a LocationReplyTask.
 */
package app.capture;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;

import channel.CallReply;

import com.norsavel.flutter_norsavel.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;

/**
 * 结束一次定位请求（只执行一次）：清空 Handler 中的待办，取消所有 CancellationSignal，
 * 移除所有定位监听，再读取最后已知位置并在 UI 线程回复结果。
 */
public final class LocationCancelTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final Handler handler;
    public final ArrayList signals;
    public final ArrayList listeners;
    public final MainActivity activity;
    public final LocationManager locationManager;
    public final CallReply reply;

    public LocationCancelTask(AtomicBoolean cancelled, Handler handler, ArrayList signals, ArrayList listeners, MainActivity activity, LocationManager locationManager, CallReply reply) {
        this.cancelled = cancelled;
        this.handler = handler;
        this.signals = signals;
        this.listeners = listeners;
        this.activity = activity;
        this.locationManager = locationManager;
        this.reply = reply;
    }

    @Override
    public void run() {
        int ignoredKind = MainActivity.DEFAULT_CODE;
        // compareAndSet makes the check and the mark one atomic step, so two threads racing here
        // cannot both proceed.
        if (!cancelled.compareAndSet(false, true)) return;
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);

        for (Object signalObj : (java.util.ArrayList<?>) signals) {
            CancellationSignal signal = (CancellationSignal) signalObj;
            // Each cancel and each removeUpdates is wrapped separately and its failure is
            // discarded, so one failing item does not stop the others.
            try {
                signal.cancel();
            } catch (Throwable ignored) {
                ResultKt.createFailure(ignored);
            }
        }
        for (Object listenerObj : (java.util.ArrayList<?>) listeners) {
            LocationListener listener = (LocationListener) listenerObj;
            try {
                locationManager.removeUpdates(listener);
            } catch (Throwable ignored) {
                ResultKt.createFailure(ignored);
            }
        }

        activity.getClass();
        // This may be null. The reply task then reports LOCATION_TIMEOUT instead of a location.
        Location fallback = MainActivity.getBestLastKnownLocation(locationManager);
        activity.runOnUiThread(new LocationReplyTask(fallback, reply, activity));
    }
}
