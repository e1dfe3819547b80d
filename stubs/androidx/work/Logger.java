package androidx.work;

/** Stand-in for the work scheduler's logger. */
public class Logger {
    private static final Logger LOGGER = new Logger();

    public static Logger get() {
        return LOGGER;
    }

    public void debug(String tag, String message) {
    }
}
