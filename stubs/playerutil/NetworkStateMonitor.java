package playerutil;

import java.util.concurrent.Executor;

/** Stand-in for the media player's network type monitor. */
public class NetworkStateMonitor {
    public Executor executor;

    public void updateType(int type) {
    }
}
