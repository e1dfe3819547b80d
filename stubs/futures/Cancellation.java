package futures;

/** Stand-in for the work scheduler's value of a cancelled future. */
public class Cancellation {
}
