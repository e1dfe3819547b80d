package player;

import source.Item;
import timeline.PlaybackTimeline;

/** Stand-in for the media player's playback info. */
public class PlaybackState {
    public PlaybackTimeline timeline;
    public Item periodId;
    public long positionUs;
    public long syncedPositionUs;
}
