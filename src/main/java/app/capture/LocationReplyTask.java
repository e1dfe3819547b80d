/*
 * Answers a location call with a map built from a Location. The constructor chosen, told apart by
 * argument order, fixes which reply rule applies.
 */
package app.capture;

import android.location.Location;

import channel.CallReply;

import com.norsavel.flutter_norsavel.MainActivity;

/**
 * 把定位结果交给回调：模式 0 在没有位置时报告 LOCATION_TIMEOUT，模式 1 直接返回位置。
 */
public final class LocationReplyTask implements Runnable {
    /**
     * Set to 0 by the (location, reply, activity) constructor and to 1 by the (reply, activity,
     * location) one. No other value can occur.
     */
    public final int kind;
    public final Location location;
    public final CallReply reply;
    public final MainActivity activity;

    public LocationReplyTask(Location location, CallReply reply, MainActivity activity) {
        kind = 0;
        this.location = location;
        this.reply = reply;
        this.activity = activity;
    }

    public LocationReplyTask(CallReply reply, MainActivity activity, Location location) {
        kind = 1;
        this.reply = reply;
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                int ignoredKind = MainActivity.DEFAULT_CODE;
                if (location != null) {
                    activity.getClass();
                    reply.success(MainActivity.locationToMap(location));
                } else {
                    reply.error("LOCATION_TIMEOUT", "获取当前位置超时，请移至开阔处或开启系统 GPS", null);
                }
                return;
            }
            // Kind 1 passes location to locationToMap with no null check, so a null location
            // reaches that method.
            default: {
                int ignoredKind = MainActivity.DEFAULT_CODE;
                activity.getClass();
                reply.success(MainActivity.locationToMap(location));
            }
        }
    }
}
