package common;

/** Stand-in for the work scheduler's job id. */
public class JobId {
}
