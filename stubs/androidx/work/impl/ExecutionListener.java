package androidx.work.impl;

import androidx.work.impl.model.WorkGenerationalId;

/** Stand-in for the work scheduler's listener told when a job has run. */
public interface ExecutionListener {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}
