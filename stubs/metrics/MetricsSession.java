/*
 * Every report method here has an empty body and drops its event; the platform's session sends
 * each event to its metrics service.
 */
package metrics;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

/** Stand-in for the platform's playback metrics session. */
public class MetricsSession {
    public void reportTrackChangeEvent(TrackChangeEvent event) {
    }

    public void reportNetworkEvent(NetworkEvent event) {
    }

    public void reportPlaybackErrorEvent(PlaybackErrorEvent event) {
    }

    public void reportPlaybackMetrics(PlaybackMetrics event) {
    }

    public void reportPlaybackStateEvent(PlaybackStateEvent event) {
    }
}
