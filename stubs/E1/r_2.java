package E1;

/** Stand-in for the work scheduler's logger; d() returns the one in {@link #logger}. */
public class r_2 {
    public static r_2 logger = new r_2();

    public static r_2 d() {
        return logger;
    }

    public void a(String tag, String message) {
    }
}
