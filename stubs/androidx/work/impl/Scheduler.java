package androidx.work.impl;

/** Stand-in for the work scheduler's scheduler: cancels a job by id. */
public interface Scheduler {
    void cancel(String workSpecId);
}
