package futures;

import pending.AsyncResult;

/** Stand-in for the work scheduler's settable future. */
public class FutureHandle extends BaseFuture {
    public void set(Object result) {
        value = result;
    }

    public void setFuture(AsyncResult future) {
        value = future;
    }
}
