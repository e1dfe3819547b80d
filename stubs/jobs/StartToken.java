package jobs;

/** Stand-in for the work scheduler's token of a started job. */
public class StartToken {
}
