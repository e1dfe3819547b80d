package playerutil;

/** Stand-in for the media player's log. */
public class PlayerLog {
    public static void error(String tag, String message, Throwable error) {
    }
}
