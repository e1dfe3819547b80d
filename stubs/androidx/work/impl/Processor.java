package androidx.work.impl;

import java.util.ArrayList;

/** Stand-in for the work scheduler's processor: its lock, its listeners, its tag, its workers by job id. */
public class Processor {
    public static String TAG;
    public final Object mLock = new Object();
    public final ArrayList<ExecutionListener> mOuterListeners = new ArrayList<>();

    /** The worker stored under the job id. */
    public Object getWorkerWrapperUnsafe(String workSpecId) {
        return null;
    }

    /** Removes the worker stored under the job id. */
    public void cleanUpWorkerUnsafe(String workSpecId) {
    }
}
