package androidx.work.impl;

/** Stand-in for the work scheduler's worker of one job: its spec. */
public class WorkerWrapper {
    public Object workSpec;
}
