package playerutil;

/** Stand-in for the media player's build information. */
public class BuildInfo {
    public static String tag;
}
