package playerutil;

import android.telephony.TelephonyCallback;

/** Stand-in for the media player's telephony callback that refines the network type of a monitor. */
public class TelephonyWatcher extends TelephonyCallback {
    public final NetworkStateMonitor monitor;

    public TelephonyWatcher(NetworkStateMonitor monitor) {
        this.monitor = monitor;
    }
}
