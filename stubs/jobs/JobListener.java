package jobs;

import common.JobId;

/** Stand-in for the work scheduler's listener told when a job has run. */
public interface JobListener {
    void onExecuted(JobId id, boolean reschedule);
}
