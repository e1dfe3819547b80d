package player;

import timeline.PlaybackTimeline;

/** Stand-in for the media player's holder of one source and its timeline. */
public class SourceEntry {
    public PlaybackTimeline timeline;
}
