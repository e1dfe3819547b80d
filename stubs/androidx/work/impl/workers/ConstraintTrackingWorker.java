package androidx.work.impl.workers;

import futures.FutureHandle;

/** Stand-in for the work scheduler's constraint-tracking worker: lock r, flag s, future t. */
public class ConstraintTrackingWorker {
    public final Object r = new Object();
    public boolean s;
    public final FutureHandle t = new FutureHandle();
}
