package common;

/** Stand-in for the media player's Wi-Fi lock manager. */
public class WifiLockHolder {
    public Object wifiLock;
}
