package pending;

/** Stand-in for the work scheduler's pending result of a worker. */
public class AsyncResult {
}
