package jobs;

import java.util.ArrayList;

/** Stand-in for the work scheduler's job processor: its lock and its execution listeners. */
public class JobProcessor {
    public final Object lock = new Object();
    public final ArrayList<JobListener> listeners = new ArrayList<>();
}
