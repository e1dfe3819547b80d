package androidx.work;

/** Stand-in for the work scheduler's configuration. */
public class Configuration {
}
