package worklog;

/** Stand-in for the work scheduler's worker log tag. */
public class WorkerLog {
    public static String tag;
}
