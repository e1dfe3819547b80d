package workresult;

/** Stand-in for the work scheduler's "retry" worker result. */
public class RetryResult {
}
