package metrics;

/** Stand-in for the media player's metrics listener that reports to the platform's metrics session. */
public class MetricsReporter {
    public MetricsSession session;
}
