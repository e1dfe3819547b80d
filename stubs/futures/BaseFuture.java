package futures;

/** Stand-in for the work scheduler's future: its value, a Cancellation once cancelled. */
public class BaseFuture {
    public Object value;

    public void cancel(boolean mayInterrupt) {
        value = new Cancellation();
    }
}
