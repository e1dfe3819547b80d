package jobs;

import futures.BaseFuture;

/** Stand-in for the work scheduler's job runner: the future of the job's result. */
public class JobRunner {
    public BaseFuture resultFuture;
}
