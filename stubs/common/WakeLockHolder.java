package common;

/** Stand-in for the media player's wake lock manager. */
public class WakeLockHolder {
    public Object wakeLock;
}
