/*
 * Here currentIndex always answers 0 and applyState ignores its arguments; the player's own
 * methods read and update its playback state.
 */
package player;

import java.util.List;

import metrics.EventCollector;
import timeline.PeriodInfo;

/** Stand-in for the media player's player implementation. */
public class PlayerCore {
    public int pendingAcks;
    public int pendingReason;
    public boolean hasPendingUpdate;
    public PlaybackState state;
    public int maskIndex;
    public long maskPositionMs;
    public List<?> holders;
    public PeriodInfo period;
    public Object listeners;
    public EventCollector collector;

    public int currentIndex() {
        return 0;
    }

    public void applyState(PlaybackState state, int operationAcks, boolean positionDiscontinuity, int reason,
            long discontinuityPositionMs, int discontinuityIndex, boolean repeatCurrent) {
    }
}
