package forwarding;

import futures.BaseFuture;
import pending.AsyncResult;

/** Stand-in for the work scheduler's forwarder: the outer future and the worker it starts. */
public class WorkForwarder {
    public BaseFuture outerFuture;
    public Worker delegate;

    public static class Worker {
        public AsyncResult startWork() {
            return null;
        }
    }
}
